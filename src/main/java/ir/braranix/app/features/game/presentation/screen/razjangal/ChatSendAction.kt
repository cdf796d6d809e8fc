/*
 * Adapts a one-argument text callback to the chat model's send call, passing each text unchanged.
 */
package ir.braranix.app.features.game.presentation.screen.razjangal

import ir.braranix.app.features.game.presentation.chat.GameChatScreenModel

private class ChatSendAction(
    private val model: GameChatScreenModel,
) : (String) -> Unit {
    override fun invoke(text: String) {
        model.send(text)
    }
}
