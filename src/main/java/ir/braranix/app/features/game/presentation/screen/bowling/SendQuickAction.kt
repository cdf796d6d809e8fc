/*
 * Exposes GameChatScreenModel.sendQuick as a String-taking function, forwarding the given text as
 * is to the stored receiver.
 */
package ir.braranix.app.features.game.presentation.screen.bowling

import ir.braranix.app.features.game.presentation.chat.GameChatScreenModel

private class SendQuickAction(private val receiver: GameChatScreenModel) : (String) -> Unit {
    override fun invoke(text: String) = receiver.sendQuick(text)
}
