/*
 * Exposes the model's setMuted() as a Boolean callback and passes the flag through as given.
 */
package ir.braranix.app.features.game.presentation.screen.dotsandboxes

import ir.braranix.app.features.game.presentation.chat.GameChatScreenModel

private class ChatSetMutedAction(
    private val vm: GameChatScreenModel,
) : (Boolean) -> Unit {
    override fun invoke(muted: Boolean) {
        vm.setMuted(muted)
    }
}
