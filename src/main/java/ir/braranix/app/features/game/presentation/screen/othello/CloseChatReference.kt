/*
 * Wraps a chat screen model as a no-argument callback that closes its chat.
 */
package ir.braranix.app.features.game.presentation.screen.othello

import ir.braranix.app.features.game.presentation.chat.GameChatScreenModel
import kotlin.jvm.internal.FunctionReferenceImpl

internal class CloseChatReference(boundReceiver: Any) : FunctionReferenceImpl(
    0,
    boundReceiver,
    GameChatScreenModel::class.java,
    "close",
    "close()V",
    0,
),
    Function0<Any?> {
    /**
     * The receiver must be a GameChatScreenModel, or the cast throws ClassCastException.
     */
    override fun invoke() {
        (this.receiver as GameChatScreenModel).close()
    }
}
