/*
 * Wraps the chat model's open call as a no-argument function object usable as a callback.
 */
package ir.braranix.app.features.game.presentation.screen.razjangal

import ir.braranix.app.features.game.presentation.chat.GameChatScreenModel

private class ChatOpenAction(
    private val model: GameChatScreenModel,
) : () -> Unit {
    override fun invoke() {
        model.open()
    }
}
