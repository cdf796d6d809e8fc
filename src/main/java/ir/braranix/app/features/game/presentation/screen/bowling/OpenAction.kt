/*
 * Wraps GameChatScreenModel.open as a no-argument function, so each invocation opens through the
 * stored receiver.
 */
package ir.braranix.app.features.game.presentation.screen.bowling

import ir.braranix.app.features.game.presentation.chat.GameChatScreenModel

private class OpenAction(private val receiver: GameChatScreenModel) : () -> Unit {
    override fun invoke() = receiver.open()
}
