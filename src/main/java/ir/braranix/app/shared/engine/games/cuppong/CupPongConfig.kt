package ir.braranix.app.shared.engine.games.cuppong

/**
 * Cup Pong game config — match length, rack shape and the render metrics
 * (in meters, converted once from the fx lanes). Physics constants live in
 * [Fx].
 */
object CupPongConfig {
    /**
     * The four hard-coded rows give 1+2+3+4 = 10 cups; changing either needs the other.
     */
    const val CUPS_PER_RACK = 10
    const val MAX_THROWS = 15

    val TABLE_HALF_WIDTH: Float = Fx.TABLE_HALF_WIDTH / 65536f
    val TABLE_LENGTH: Float = Fx.TABLE_LENGTH / 65536f
    val BALL_RADIUS: Float = Fx.BALL_RADIUS / 65536f
    val CUP_TOP_RADIUS: Float = Fx.CUP_TOP_RADIUS / 65536f
    val CUP_BOTTOM_RADIUS: Float = Fx.CUP_BOTTOM_RADIUS / 65536f
    val CUP_HEIGHT: Float = Fx.CUP_HEIGHT / 65536f
    val REST_X: Float = Fx.REST_X / 65536f
    val REST_Y: Float = Fx.REST_Y / 65536f
    val REST_Z: Float = Fx.REST_Z / 65536f

    /** Gravity in m/s^2. */
    const val GRAVITY = 12.0f

    /** Cup ids are owner * 100 + index within the rack. */
    fun newRack(owner: Int): List<Cup> {
        val cups = ArrayList<Cup>(CUPS_PER_RACK)
        var id = 0
        // Classic triangle: row sizes 1..4, rows deeper in z, cups spread across x.
        for (row in 0 until 4) {
            val count = row + 1
            // Row depth in z is 1.95, 2.25, 2.55 and 2.85 m for rows 0 to 3, all on the 3.2 m
            // table.
            val u = fx(195 + row * 30, 100)
            for (col in 0 until count) {
                val idx = col * 2 - row // -row, -row+2, ...
                // idx runs from -row to row in steps of 2, so x = idx × 0.175 m. Row 3 sits at
                // -0.525, -0.175, 0.175 and 0.525 m.
                val v = idx * fx(35, 100) / 2 // 0.35 m apart
                // Ids stay unique across owners only while a rack has fewer than 100 cups.
                cups += Cup(owner * 100 + id, v, u)
                id++
            }
        }
        return cups
    }
}
