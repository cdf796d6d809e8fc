/*
 * Turns a chat screen model into a Boolean callback that passes each value to setMuted.
 */
package ir.braranix.app.features.game.presentation.screen.othello

import ir.braranix.app.features.game.presentation.chat.GameChatScreenModel
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * The signature setMuted(Z)V names a primitive boolean parameter, matching the Boolean parameter
 * of invoke.
 */
internal class SetMutedReference(boundReceiver: Any) : FunctionReferenceImpl(
    1,
    boundReceiver,
    GameChatScreenModel::class.java,
    "setMuted",
    "setMuted(Z)V",
    0,
),
    Function1<@kotlin.ParameterName(
        name = "p0"
    ) Boolean, Any?> {
    override fun invoke(p0: Boolean) {
        (this.receiver as GameChatScreenModel).setMuted(p0)
    }
}
