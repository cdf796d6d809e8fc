package ir.braranix.app.shared.engine.games.soccer

import ir.braranix.app.shared.engine.games.cuppong.isqrt
import ir.braranix.app.shared.engine.ruleset.Command

/**
 * A tiny soccer bot with no lookahead: it shoots the seat's piece nearest the ball straight at the
 * ball's centre with the given [power] per mille.
 */
object SoccerBot {

    /**
     * Power is per mille and is not clamped. Power above 1500 or below 40 yields an id the codec
     * rejects.
     */
    fun shot(x: LongArray, y: LongArray, seat: Int, power: Int): Command.ChooseOption {
        val bx = x[SoccerConfig.BALL]
        val by = y[SoccerConfig.BALL]
        // The seat's own piece nearest the ball.
        var best = 0
        var bestD = Long.MAX_VALUE
        for (slot in 0 until SoccerConfig.PIECES_PER_TEAM) {
            val p = SoccerConfig.pieceIndex(seat, slot)
            val dx = bx - x[p]
            val dy = by - y[p]
            val d = dx * dx + dy * dy
            // The strict < makes the lowest slot win ties.
            if (d < bestD) { bestD = d; best = slot }
        }
        val piece = SoccerConfig.pieceIndex(seat, best)
        val dx = bx - x[piece]
        val dy = by - y[piece]
        // When the piece sits on the ball centre the flick becomes (0, 0), which decode rejects.
        val len = isqrt(dx * dx + dy * dy).coerceAtLeast(1L)
        val p = power.toLong()
        return SoccerCodec.encode(best, (dx * p / len).toInt(), (dy * p / len).toInt())
    }
}
