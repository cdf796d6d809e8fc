package ir.braranix.app.shared.engine.games.bowling

/** One roll: launch velocity and start position. */
data class Roll(
    val vx: Float,
    val vz: Float,
    val startX: Float = 0f,
    val startZ: Float = 0f,
)
