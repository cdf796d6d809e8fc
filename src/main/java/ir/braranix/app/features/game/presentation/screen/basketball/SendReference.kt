/*
 * Wraps one chat model's send as a (String) -> Unit, so UI code given only a callback can send
 * typed text through the model given at construction.
 */
package ir.braranix.app.features.game.presentation.screen.basketball

import ir.braranix.app.features.game.presentation.chat.GameChatScreenModel

/**
 * Reference to [GameChatScreenModel.send].
 */
internal class SendReference(
    private val receiver: GameChatScreenModel,
) : (String) -> Unit {
    override fun invoke(message: String) {
        // The message is forwarded unchanged, with no trimming or empty check here.
        receiver.send(message)
    }
}
