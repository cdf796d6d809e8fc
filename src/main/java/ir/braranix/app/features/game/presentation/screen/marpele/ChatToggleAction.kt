package ir.braranix.app.features.game.presentation.screen.marpele

import ir.braranix.app.features.game.presentation.chat.GameChatScreenModel

/** Toggles the chat open/closed. */
private fun chatToggleAction(model: GameChatScreenModel): () -> Unit = model::toggleOpen
