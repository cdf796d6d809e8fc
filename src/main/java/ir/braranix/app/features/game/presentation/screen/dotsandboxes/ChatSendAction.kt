/*
 * Forwards typed chat text to the model's send(), exposed as a (String) -> Unit callback.
 */
package ir.braranix.app.features.game.presentation.screen.dotsandboxes

import ir.braranix.app.features.game.presentation.chat.GameChatScreenModel

private class ChatSendAction(
    private val vm: GameChatScreenModel,
) : (String) -> Unit {
    override fun invoke(body: String) {
        vm.send(body)
    }
}
