package ir.braranix.app.shared.engine.games.soccer

import ir.braranix.app.shared.engine.games.cuppong.isqrt

/**
 * A validated soccer shot. [dxPermille]/[dyPermille] are the flick components per mille; a zero
 * flick yields a zero velocity.
 */
data class DecodedShot(val piece: Int, val dxPermille: Int, val dyPermille: Int) {

    /** Launch velocity in Q16.16: direction × magnitude, capped to MAX_SPEED. */
    fun velocity(): Pair<Long, Long> {
        val mag = isqrt(dxPermille.toLong() * dxPermille + dyPermille.toLong() * dyPermille)
        if (mag == 0L) return 0L to 0L
        // Flicks longer than 1000 per mille launch at full MAX_SPEED; e.g. (900, 1200) has
        // magnitude 1500 and is capped.
        val m = minOf(mag, 1000L)
        val speed = SFx.MAX_SPEED * m / 1000L
        return (dxPermille * speed / mag) to (dyPermille * speed / mag)
    }
}
