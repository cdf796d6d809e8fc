/*
 * Adapts one chat model's open to a plain () -> Unit, so code that takes only a callback can open
 * the chat of the model passed in.
 */
package ir.braranix.app.features.game.presentation.screen.basketball

import ir.braranix.app.features.game.presentation.chat.GameChatScreenModel

/**
 * Reference to [GameChatScreenModel.open].
 */
internal class OpenReference(
    private val receiver: GameChatScreenModel,
) : () -> Unit {
    override fun invoke() {
        // Every invocation acts on the receiver captured at construction.
        receiver.open()
    }
}
