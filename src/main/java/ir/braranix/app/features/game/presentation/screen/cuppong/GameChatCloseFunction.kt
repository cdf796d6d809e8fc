/*
 * Zero-argument function object that calls close on the chat screen model it was built with.
 */
package ir.braranix.app.features.game.presentation.screen.cuppong

import ir.braranix.app.features.game.presentation.chat.GameChatScreenModel

private class GameChatCloseFunction(
    private val model: GameChatScreenModel,
) : () -> Unit {
    override fun invoke() {
        model.close()
    }
}
