/*
 * Exposes GameChatScreenModel.setMuted as a Boolean-taking function, so true or false reaches the
 * receiver exactly as passed.
 */
package ir.braranix.app.features.game.presentation.screen.bowling

import ir.braranix.app.features.game.presentation.chat.GameChatScreenModel

private class SetMutedAction(private val receiver: GameChatScreenModel) : (Boolean) -> Unit {
    override fun invoke(muted: Boolean) = receiver.setMuted(muted)
}
