/*
 * Wraps a GameChatScreenModel as a one-string function that passes its text to sendQuick.
 */
package ir.braranix.app.features.game.presentation.screen.soccer

import ir.braranix.app.features.game.presentation.chat.GameChatScreenModel

private class SendQuickRef(private val receiver: GameChatScreenModel) : Function1<String, Unit> {
    override fun invoke(p1: String) = receiver.sendQuick(p1)
}
