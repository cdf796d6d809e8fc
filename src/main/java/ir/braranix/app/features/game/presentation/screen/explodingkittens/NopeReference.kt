/*
 * Presents ExplodingKittensGameController.nope as a bound no-argument reference. The superclass
 * holds the receiver and its naming data, and invoke casts that receiver, so any other type throws
 * ClassCastException.
 */
package ir.braranix.app.features.game.presentation.screen.explodingkittens

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Bound reference to ExplodingKittensGameController.nope; takes no arguments and calls it on the
 * receiver.
 */
internal class NopeReference(receiver: Any?):
    FunctionReferenceImpl(0, receiver, ExplodingKittensGameController::class.java, "nope", "nope()V", 0),
    () -> Any?{
    override fun invoke() {
        (receiver as ExplodingKittensGameController).nope()
    }
}
