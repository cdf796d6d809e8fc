/*
 * Adapts the chat screen model's close() into a no-argument callback for UI wiring.
 */
package ir.braranix.app.features.game.presentation.screen.dotsandboxes

import ir.braranix.app.features.game.presentation.chat.GameChatScreenModel

private class ChatCloseAction(
    private val vm: GameChatScreenModel,
) : () -> Unit {
    override fun invoke() {
        vm.close()
    }
}
