/*
 * Adapts a one-argument text callback to the chat model's sendQuick call, kept apart from the
 * plain send path.
 */
package ir.braranix.app.features.game.presentation.screen.razjangal

import ir.braranix.app.features.game.presentation.chat.GameChatScreenModel

private class ChatSendQuickAction(
    private val model: GameChatScreenModel,
) : (String) -> Unit {
    override fun invoke(text: String) {
        model.sendQuick(text)
    }
}
