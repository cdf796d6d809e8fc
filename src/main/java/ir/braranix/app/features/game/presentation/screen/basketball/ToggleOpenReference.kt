/*
 * Exposes one chat model's toggleOpen as a () -> Unit, so a consumer that takes only a callback
 * can trigger toggleOpen on that model.
 */
package ir.braranix.app.features.game.presentation.screen.basketball

import ir.braranix.app.features.game.presentation.chat.GameChatScreenModel

/**
 * Reference to [GameChatScreenModel.toggleOpen].
 */
internal class ToggleOpenReference(
    private val receiver: GameChatScreenModel,
) : () -> Unit {
    override fun invoke() {
        // Every invocation acts on the receiver captured at construction.
        receiver.toggleOpen()
    }
}
