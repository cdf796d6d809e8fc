/*
 * Adapts GameChatScreenModel.close into a no-argument function object, so each call closes through
 * the held receiver.
 */
package ir.braranix.app.features.game.presentation.screen.bowling

import ir.braranix.app.features.game.presentation.chat.GameChatScreenModel

private class CloseAction(private val receiver: GameChatScreenModel) : () -> Unit {
    override fun invoke() = receiver.close()
}
