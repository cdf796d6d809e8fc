/*
 * Wraps a GameChatScreenModel as a one-boolean function that passes its flag to setMuted.
 */
package ir.braranix.app.features.game.presentation.screen.soccer

import ir.braranix.app.features.game.presentation.chat.GameChatScreenModel

private class SetMutedRef(private val receiver: GameChatScreenModel) : Function1<Boolean, Unit> {
    override fun invoke(p1: Boolean) = receiver.setMuted(p1)
}
