/*
 * Wraps BasketballController.shoot as a one-argument function bound to one controller, with the
 * name and JVM signature that reflection on the reference reports.
 */
package ir.braranix.app.features.game.presentation.screen.basketball

import ir.braranix.app.shared.engine.games.basketball.Shot
import kotlin.Unit
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl

// Bound function reference to BasketballController.shoot
private class BasketballShootReference(controller: BasketballController) :
    FunctionReferenceImpl(1, controller, BasketballController::class.java, "shoot", "shoot(Lir/braranix/app/shared/engine/games/basketball/Shot;)V", 0),
    Function1<Shot, Any?> {
    /**
     * The cast holds because the constructor passes the controller as the bound receiver.
     */
    override fun invoke(shot: Shot) {
        (receiver as BasketballController).shoot(shot)
    }
}
