/*
 * Wraps the chat screen model's open() as a no-argument callback that can be passed to
 * composables.
 */
package ir.braranix.app.features.game.presentation.screen.dotsandboxes

import ir.braranix.app.features.game.presentation.chat.GameChatScreenModel

private class ChatOpenAction(
    private val vm: GameChatScreenModel,
) : () -> Unit {
    override fun invoke() {
        vm.open()
    }
}
