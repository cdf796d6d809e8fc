package ir.braranix.app.features.game.presentation.screen.bowling

import ir.braranix.app.shared.engine.games.bowling.Roll

// Reference to BowlingController.roll, handed to the lane as its onRoll callback.
internal class BowlingRollRef(private val controller: BowlingController) : (Roll) -> Unit {
    /**
     * Forwards every roll to the controller unchanged; nothing is filtered here.
     */
    override fun invoke(roll: Roll) = controller.roll(roll)
}
