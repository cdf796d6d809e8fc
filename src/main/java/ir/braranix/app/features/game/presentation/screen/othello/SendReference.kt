/*
 * Turns a chat screen model into a String callback that forwards each string to its send method.
 */
package ir.braranix.app.features.game.presentation.screen.othello

import ir.braranix.app.features.game.presentation.chat.GameChatScreenModel
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Arity 1 and the signature send(Ljava/lang/String;)V describe the single String parameter.
 */
internal class SendReference(boundReceiver: Any) : FunctionReferenceImpl(
    1,
    boundReceiver,
    GameChatScreenModel::class.java,
    "send",
    "send(Ljava/lang/String;)V",
    0,
),
    Function1<@kotlin.ParameterName(
        name = "p0"
    ) String, Any?> {
    override fun invoke(p0: String) {
        (this.receiver as GameChatScreenModel).send(p0)
    }
}
