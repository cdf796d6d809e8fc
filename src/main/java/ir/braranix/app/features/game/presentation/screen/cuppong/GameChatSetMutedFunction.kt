/*
 * Function object forwarding the Boolean muted flag to setMuted on the held chat screen model.
 */
package ir.braranix.app.features.game.presentation.screen.cuppong

import ir.braranix.app.features.game.presentation.chat.GameChatScreenModel

private class GameChatSetMutedFunction(
    private val model: GameChatScreenModel,
) : (Boolean) -> Unit {
    override fun invoke(muted: Boolean) {
        model.setMuted(muted)
    }
}
