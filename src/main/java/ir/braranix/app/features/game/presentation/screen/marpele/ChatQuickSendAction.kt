package ir.braranix.app.features.game.presentation.screen.marpele

import ir.braranix.app.features.game.presentation.chat.GameChatScreenModel

/** Sends a quick chat line. */
private fun chatQuickSendAction(model: GameChatScreenModel): (String) -> Unit = model::sendQuick
