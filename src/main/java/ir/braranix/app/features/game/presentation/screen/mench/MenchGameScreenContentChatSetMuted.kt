/*
 * Adapts the chat model's setMuted call into a function that takes a Boolean and passes the flag
 * through exactly as given.
 */
package ir.braranix.app.features.game.presentation.screen.mench

import ir.braranix.app.features.game.presentation.chat.GameChatScreenModel

internal class MenchGameScreenContentChatSetMuted(
    private val model: GameChatScreenModel,
) : (Boolean) -> Unit {
    override fun invoke(muted: Boolean) {
        model.setMuted(muted)
    }
}
