/*
 * Wraps GameChatScreenModel.toggleOpen as a no-argument function, so each call flips the open
 * state through the receiver.
 */
package ir.braranix.app.features.game.presentation.screen.bowling

import ir.braranix.app.features.game.presentation.chat.GameChatScreenModel

private class ToggleOpenAction(private val receiver: GameChatScreenModel) : () -> Unit {
    override fun invoke() = receiver.toggleOpen()
}
