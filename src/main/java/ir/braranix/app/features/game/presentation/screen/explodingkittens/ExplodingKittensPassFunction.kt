/*
 * Turns the controller's pass method into a no-argument function object bound to one
 * ExplodingKittensGameController.
 */
package ir.braranix.app.features.game.presentation.screen.explodingkittens

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.FunctionReferenceImpl

private class ExplodingKittensPassFunction(
    receiver: ExplodingKittensGameController,
) : FunctionReferenceImpl(0, receiver, ExplodingKittensGameController::class.java, "pass", "pass()V", 0),
    Function0<Any?> {
    override fun invoke() {
        invokePass()
    }

    /**
     * The untyped receiver stored by FunctionReferenceImpl is cast back to the controller before
     * pass runs.
     */
    fun invokePass() {
        (receiver as ExplodingKittensGameController).pass()
    }
}
