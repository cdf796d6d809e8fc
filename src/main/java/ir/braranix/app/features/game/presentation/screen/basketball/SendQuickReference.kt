/*
 * Wraps one chat model's quick send as a (String) -> Unit, so UI code given only a callback can
 * send a quick message through that model.
 */
package ir.braranix.app.features.game.presentation.screen.basketball

import ir.braranix.app.features.game.presentation.chat.GameChatScreenModel

/**
 * Reference to [GameChatScreenModel.sendQuick].
 */
internal class SendQuickReference(
    private val receiver: GameChatScreenModel,
) : (String) -> Unit {
    override fun invoke(message: String) {
        // Routes to sendQuick, not send, and passes the message through unchanged.
        receiver.sendQuick(message)
    }
}
