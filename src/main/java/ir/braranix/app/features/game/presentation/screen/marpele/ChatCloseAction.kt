package ir.braranix.app.features.game.presentation.screen.marpele

import ir.braranix.app.features.game.presentation.chat.GameChatScreenModel

/** Closes the chat. */
private fun chatCloseAction(model: GameChatScreenModel): () -> Unit = model::close
