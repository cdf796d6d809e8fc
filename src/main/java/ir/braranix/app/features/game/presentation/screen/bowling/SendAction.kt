/*
 * Adapts GameChatScreenModel.send into a one-argument function that passes each message string
 * unchanged to the held receiver.
 */
package ir.braranix.app.features.game.presentation.screen.bowling

import ir.braranix.app.features.game.presentation.chat.GameChatScreenModel

private class SendAction(private val receiver: GameChatScreenModel) : (String) -> Unit {
    override fun invoke(message: String) = receiver.send(message)
}
