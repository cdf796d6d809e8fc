/*
 * Wraps a GameChatScreenModel as a no-argument function that toggles whether the chat is open.
 */
package ir.braranix.app.features.game.presentation.screen.soccer

import ir.braranix.app.features.game.presentation.chat.GameChatScreenModel

private class ToggleOpenRef(private val receiver: GameChatScreenModel) : Function0<Unit> {
    override fun invoke() = receiver.toggleOpen()
}
