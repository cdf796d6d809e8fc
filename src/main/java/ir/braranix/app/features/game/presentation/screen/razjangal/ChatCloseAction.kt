/*
 * Wraps the chat model's close call as a no-argument function object usable wherever a callback is
 * expected.
 */
package ir.braranix.app.features.game.presentation.screen.razjangal

import ir.braranix.app.features.game.presentation.chat.GameChatScreenModel

private class ChatCloseAction(
    private val model: GameChatScreenModel,
) : () -> Unit {
    override fun invoke() {
        model.close()
    }
}
