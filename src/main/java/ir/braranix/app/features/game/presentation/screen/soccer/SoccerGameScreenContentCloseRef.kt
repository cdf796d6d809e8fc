/*
 * Wraps a GameChatScreenModel as a no-argument function that closes the chat.
 */
package ir.braranix.app.features.game.presentation.screen.soccer

import ir.braranix.app.features.game.presentation.chat.GameChatScreenModel

private class CloseRef(private val receiver: GameChatScreenModel) : Function0<Unit> {
    override fun invoke() = receiver.close()
}
