package ir.braranix.app.features.game.presentation.screen.marpele

import ir.braranix.app.features.game.presentation.chat.GameChatScreenModel

/** Sends a chat message. */
private fun chatSendAction(model: GameChatScreenModel): (String) -> Unit = model::send
