package ir.braranix.app.shared.engine.games.cuppong

/** A cup in the pyramid; y is always 0 (cups sit on the table). */
data class Cup(val id: Int, val xFx: Long, val zFx: Long) {
    /**
     * Render view in meters only; physics reads the Q16.16 xFx and zFx lanes.
     */
    val x: Float get() = xFx / 65536f
    val z: Float get() = zFx / 65536f
}
