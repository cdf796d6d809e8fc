package ir.braranix.app.shared.engine.games.cuppong

/** Physics constants in Q16.16 fixed point. */
internal object Fx {
    /** The table runs along z; the pyramid rests at the back (high z). */
    val TABLE_HALF_WIDTH = FP // 1.0 m usable half-width
    /**
     * fx truncates, so the Q16.16 values sit slightly below the stated meters.
     */
    val TABLE_LENGTH = fx(32, 10) // 3.2 m
    val BALL_RADIUS = fx(5, 100) // 0.05 m
    val CUP_TOP_RADIUS = fx(17, 100) // rim radius
    val CUP_BOTTOM_RADIUS = fx(12, 100) // base radius of the tapered cup
    val CUP_HEIGHT = fx(42, 100) // cup total height
    /**
     * 3276 fx = 0.05 m/s per tick, which over 240 ticks is about 12 m/s², matching
     * CupPongConfig.GRAVITY.
     */
    val GRAVITY_PER_TICK = FP / 20 // 12 m/s^2 over one 240 Hz tick

    /** Launch point near the front end, centered, ball held above the table. */
    val REST_X = 0L
    val REST_Y = fx(35, 100)
    val REST_Z = fx(5, 100)
}
