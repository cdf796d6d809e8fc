/*
 * Function object that passes the given text unchanged to the chat screen model's send.
 */
package ir.braranix.app.features.game.presentation.screen.cuppong

import ir.braranix.app.features.game.presentation.chat.GameChatScreenModel

private class GameChatSendFunction(
    private val model: GameChatScreenModel,
) : (String) -> Unit {
    override fun invoke(text: String) {
        model.send(text)
    }
}
