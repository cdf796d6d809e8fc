/*
 * Turns a preset string into a quick chat message by forwarding it unchanged to sendQuick().
 */
package ir.braranix.app.features.game.presentation.screen.dotsandboxes

import ir.braranix.app.features.game.presentation.chat.GameChatScreenModel

private class ChatSendQuickAction(
    private val vm: GameChatScreenModel,
) : (String) -> Unit {
    override fun invoke(preset: String) {
        vm.sendQuick(preset)
    }
}
