/*
 * Function object that hands its string argument straight to sendQuick on the held chat screen
 * model.
 */
package ir.braranix.app.features.game.presentation.screen.cuppong

import ir.braranix.app.features.game.presentation.chat.GameChatScreenModel

private class GameChatSendQuickFunction(
    private val model: GameChatScreenModel,
) : (String) -> Unit {
    override fun invoke(text: String) {
        model.sendQuick(text)
    }
}
