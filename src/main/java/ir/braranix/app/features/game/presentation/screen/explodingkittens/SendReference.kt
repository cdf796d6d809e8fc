/*
 * Presents GameChatScreenModel.send as a bound one-argument reference. The superclass keeps the
 * owner class, the name and a JVM signature taking java.lang.String, and invoke casts the stored
 * receiver, so a receiver of another type throws ClassCastException.
 */
package ir.braranix.app.features.game.presentation.screen.explodingkittens

import ir.braranix.app.features.game.presentation.chat.GameChatScreenModel
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Bound reference to GameChatScreenModel.send with arity 1; the text is forwarded unchanged to the
 * model.
 */
internal class SendReference(receiver: Any?):
    FunctionReferenceImpl(1, receiver, GameChatScreenModel::class.java, "send", "send(Ljava/lang/String;)V", 0),
    (String) -> Any?{
    override fun invoke(text: String) {
        (receiver as GameChatScreenModel).send(text)
    }
}
