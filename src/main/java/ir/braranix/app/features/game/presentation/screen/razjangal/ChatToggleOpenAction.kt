/*
 * Exposes the chat model's toggleOpen as a no-argument function, so each invocation makes exactly
 * one toggle call.
 */
package ir.braranix.app.features.game.presentation.screen.razjangal

import ir.braranix.app.features.game.presentation.chat.GameChatScreenModel

private class ChatToggleOpenAction(
    private val model: GameChatScreenModel,
) : () -> Unit {
    override fun invoke() {
        model.toggleOpen()
    }
}
