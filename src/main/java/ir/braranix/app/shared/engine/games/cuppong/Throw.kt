package ir.braranix.app.shared.engine.games.cuppong

/**
 * One throw: launch velocity in Q16.16 m/s and release position in Q16.16 m.
 * The ball leaves at height [Fx.REST_Y]; the world divides the speeds by
 * [TICKS_PER_SECOND] each tick.
 */
data class Throw(
    val vx: Long,
    val vy: Long,
    val vz: Long,
    val startX: Long = Fx.REST_X,
    val startZ: Long = Fx.REST_Z,
) {
    /** Upward speed in m/s, for rendering. */
    val vyF: Float get() = vy / FP.toFloat()

    /** Down-table speed in m/s, for rendering. */
    val vzF: Float get() = vz / FP.toFloat()
}
