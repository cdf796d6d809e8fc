/*
 * Turns a Boolean callback into a setMuted call on the chat model, so true and false pass straight
 * through.
 */
package ir.braranix.app.features.game.presentation.screen.razjangal

import ir.braranix.app.features.game.presentation.chat.GameChatScreenModel

private class ChatSetMutedAction(
    private val model: GameChatScreenModel,
) : (Boolean) -> Unit {
    override fun invoke(muted: Boolean) {
        model.setMuted(muted)
    }
}
