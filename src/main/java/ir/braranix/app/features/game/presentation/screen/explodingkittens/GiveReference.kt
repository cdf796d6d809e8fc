/*
 * Presents ExplodingKittensGameController.give as a bound (Int) reference. The superclass records
 * arity 1 and the signature give(I)V, and invoke casts the held receiver and forwards the index to
 * give.
 */
package ir.braranix.app.features.game.presentation.screen.explodingkittens

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Bound reference to ExplodingKittensGameController.give; the Int index is forwarded as is,
 * unchecked here.
 */
internal class GiveReference(receiver: Any?):
    FunctionReferenceImpl(1, receiver, ExplodingKittensGameController::class.java, "give", "give(I)V", 0),
    (Int) -> Any?{
    override fun invoke(index: Int) {
        (receiver as ExplodingKittensGameController).give(index)
    }
}
