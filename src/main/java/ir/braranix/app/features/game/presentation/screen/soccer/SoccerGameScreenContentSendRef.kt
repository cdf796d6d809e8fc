/*
 * Wraps a GameChatScreenModel as a one-string function that passes its text to send.
 */
package ir.braranix.app.features.game.presentation.screen.soccer

import ir.braranix.app.features.game.presentation.chat.GameChatScreenModel

private class SendRef(private val receiver: GameChatScreenModel) : Function1<String, Unit> {
    override fun invoke(p1: String) = receiver.send(p1)
}
