package ir.braranix.app.features.game.presentation.screen.marpele

import ir.braranix.app.features.game.presentation.chat.GameChatScreenModel

/** Sets whether the chat is muted. */
private fun chatMuteAction(model: GameChatScreenModel): (Boolean) -> Unit = model::setMuted
