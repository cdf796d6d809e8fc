package ir.braranix.app.features.game.presentation.screen.bowling

import ir.braranix.app.shared.engine.games.bowling.Roll

/** Roll details pulled out of engine events for the animation layer. */
data class RollInfo(
    val playerId: String,
    val roll: Roll,
    val standing: Int,
    val pins: Int,
    val kind: String,
)
