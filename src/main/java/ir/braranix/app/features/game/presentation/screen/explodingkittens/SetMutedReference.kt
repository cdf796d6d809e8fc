/*
 * Presents GameChatScreenModel.setMuted as a bound one-argument reference. The superclass records
 * arity 1 and the signature setMuted(Z)V, and invoke casts the stored receiver before the call, so
 * a receiver of another type throws ClassCastException.
 */
package ir.braranix.app.features.game.presentation.screen.explodingkittens

import ir.braranix.app.features.game.presentation.chat.GameChatScreenModel
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Bound reference to GameChatScreenModel.setMuted; the Boolean is passed straight through as the
 * muted flag.
 */
internal class SetMutedReference(receiver: Any?):
    FunctionReferenceImpl(1, receiver, GameChatScreenModel::class.java, "setMuted", "setMuted(Z)V", 0),
    (Boolean) -> Any?{
    override fun invoke(muted: Boolean) {
        (receiver as GameChatScreenModel).setMuted(muted)
    }
}
