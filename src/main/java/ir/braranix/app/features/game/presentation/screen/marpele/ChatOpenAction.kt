package ir.braranix.app.features.game.presentation.screen.marpele

import ir.braranix.app.features.game.presentation.chat.GameChatScreenModel

/** Opens the chat. */
private fun chatOpenAction(model: GameChatScreenModel): () -> Unit = model::open
