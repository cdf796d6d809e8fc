/*
 * Presents GameChatScreenModel.sendQuick as a bound one-argument reference. The superclass keeps
 * arity 1, the name and a JVM signature taking java.lang.String, and invoke casts the stored
 * receiver before the call, throwing ClassCastException for any other type.
 */
package ir.braranix.app.features.game.presentation.screen.explodingkittens

import ir.braranix.app.features.game.presentation.chat.GameChatScreenModel
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Bound reference to GameChatScreenModel.sendQuick; the single String argument is forwarded
 * unchanged to the model.
 */
internal class SendQuickReference(receiver: Any?):
    FunctionReferenceImpl(1, receiver, GameChatScreenModel::class.java, "sendQuick", "sendQuick(Ljava/lang/String;)V", 0),
    (String) -> Any?{
    override fun invoke(text: String) {
        (receiver as GameChatScreenModel).sendQuick(text)
    }
}
