/*
 * Adapts the chat model's toggleOpen call into a no-argument function that can be handed around as
 * a callback.
 */
package ir.braranix.app.features.game.presentation.screen.mench

import ir.braranix.app.features.game.presentation.chat.GameChatScreenModel

internal class MenchGameScreenContentChatToggle(
    private val model: GameChatScreenModel,
) : () -> Unit {
    override fun invoke() {
        model.toggleOpen()
    }
}
