/*
 * Presents GameChatScreenModel.close as a bound function reference. The FunctionReferenceImpl
 * superclass stores arity 0, the owner class, the name and the JVM signature for reflection and
 * equality, while invoke casts the held receiver and calls close.
 */
package ir.braranix.app.features.game.presentation.screen.explodingkittens

import ir.braranix.app.features.game.presentation.chat.GameChatScreenModel
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Bound reference to GameChatScreenModel.close; a receiver of another type throws
 * ClassCastException on invoke.
 */
internal class CloseReference(receiver: Any?):
    FunctionReferenceImpl(0, receiver, GameChatScreenModel::class.java, "close", "close()V", 0),
    () -> Any?{
    override fun invoke() {
        (receiver as GameChatScreenModel).close()
    }
}
