/*
 * Adapts the chat model's send call into a function that takes the message text and can be passed
 * as a callback.
 */
package ir.braranix.app.features.game.presentation.screen.mench

import ir.braranix.app.features.game.presentation.chat.GameChatScreenModel

internal class MenchGameScreenContentChatSend(
    private val model: GameChatScreenModel,
) : (String) -> Unit {
    override fun invoke(text: String) {
        // The text is forwarded unchanged, with no trimming or empty check done here.
        model.send(text)
    }
}
