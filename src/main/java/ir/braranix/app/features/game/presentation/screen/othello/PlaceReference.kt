/*
 * Adapts an Othello game controller into a two-Int callback that forwards both values, in order,
 * to its place method.
 */
package ir.braranix.app.features.game.presentation.screen.othello

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Arity 2 matches the two Int parameters of invoke.
 */
internal class PlaceReference(boundReceiver: Any) : FunctionReferenceImpl(
    2,
    boundReceiver,
    OthelloGameController::class.java,
    "place",
    "place(II)V",
    0,
),
    Function2<@kotlin.ParameterName(
        name = "p0"
    ) Int, @kotlin.ParameterName(
        name = "p1"
    ) Int, Any?> {
    override fun invoke(p0: Int, p1: Int) {
        (this.receiver as OthelloGameController).place(p0, p1)
    }
}
