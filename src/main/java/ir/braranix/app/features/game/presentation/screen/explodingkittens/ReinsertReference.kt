/*
 * Presents ExplodingKittensGameController.reinsert as a bound (Int) reference. The superclass
 * records arity 1 and the signature reinsert(I)V, and invoke casts the stored receiver, so a
 * receiver of another type throws ClassCastException.
 */
package ir.braranix.app.features.game.presentation.screen.explodingkittens

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Bound reference to ExplodingKittensGameController.reinsert; the Int index is forwarded as is,
 * unchecked here.
 */
internal class ReinsertReference(receiver: Any?):
    FunctionReferenceImpl(1, receiver, ExplodingKittensGameController::class.java, "reinsert", "reinsert(I)V", 0),
    (Int) -> Any?{
    override fun invoke(index: Int) {
        (receiver as ExplodingKittensGameController).reinsert(index)
    }
}
