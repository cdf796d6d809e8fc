/*
 * Wraps a chat screen model as a no-argument callback that opens its chat.
 */
package ir.braranix.app.features.game.presentation.screen.othello

import ir.braranix.app.features.game.presentation.chat.GameChatScreenModel
import kotlin.jvm.internal.FunctionReferenceImpl

internal class OpenChatReference(boundReceiver: Any) : FunctionReferenceImpl(
    0,
    boundReceiver,
    GameChatScreenModel::class.java,
    "open",
    "open()V",
    0,
),
    Function0<Any?> {
    /**
     * Casts the bound receiver on each call, so a receiver of any other type throws
     * ClassCastException.
     */
    override fun invoke() {
        (this.receiver as GameChatScreenModel).open()
    }
}
