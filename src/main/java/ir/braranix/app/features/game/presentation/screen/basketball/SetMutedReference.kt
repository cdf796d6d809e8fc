/*
 * Exposes one chat model's setMuted as a (Boolean) -> Unit, so a control holding only the function
 * can set that model's muted flag.
 */
package ir.braranix.app.features.game.presentation.screen.basketball

import ir.braranix.app.features.game.presentation.chat.GameChatScreenModel

/**
 * Reference to [GameChatScreenModel.setMuted].
 */
internal class SetMutedReference(
    private val receiver: GameChatScreenModel,
) : (Boolean) -> Unit {
    override fun invoke(muted: Boolean) {
        // The flag is forwarded as given, so both true and false reach setMuted.
        receiver.setMuted(muted)
    }
}
