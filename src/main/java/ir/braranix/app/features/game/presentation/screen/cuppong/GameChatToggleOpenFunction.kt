/*
 * Zero-argument function object that calls toggleOpen on the chat screen model passed at
 * construction.
 */
package ir.braranix.app.features.game.presentation.screen.cuppong

import ir.braranix.app.features.game.presentation.chat.GameChatScreenModel

private class GameChatToggleOpenFunction(
    private val model: GameChatScreenModel,
) : () -> Unit {
    override fun invoke() {
        model.toggleOpen()
    }
}
