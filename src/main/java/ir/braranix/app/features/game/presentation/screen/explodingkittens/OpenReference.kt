/*
 * Presents GameChatScreenModel.open as a bound function reference. The FunctionReferenceImpl
 * superclass keeps arity 0, the owner class, the name and the JVM signature for reflection and
 * equality, and invoke casts the held receiver before calling open.
 */
package ir.braranix.app.features.game.presentation.screen.explodingkittens

import ir.braranix.app.features.game.presentation.chat.GameChatScreenModel
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Bound reference to GameChatScreenModel.open; any other receiver type fails at invoke with
 * ClassCastException.
 */
internal class OpenReference(receiver: Any?):
    FunctionReferenceImpl(0, receiver, GameChatScreenModel::class.java, "open", "open()V", 0),
    () -> Any?{
    override fun invoke() {
        (receiver as GameChatScreenModel).open()
    }
}
