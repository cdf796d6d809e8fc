package ir.braranix.app.shared.engine.games.soccer

import ir.braranix.app.shared.engine.games.cuppong.isqrt
import ir.braranix.app.shared.engine.ruleset.Command

/**
 * Encodes/decodes a shot to an opaque `ChooseOption` id, `"piece,dxPermille,dyPermille"`, and
 * validates it: a piece in range, each flick component within ±[MAX_COMPONENT], and a magnitude
 * at least [MIN_POWER] (a near-zero flick is rejected). Anything failing decodes to null.
 */
object SoccerCodec {

    const val MAX_COMPONENT = 1500
    const val MIN_POWER = 40  // minimum flick magnitude, per mille

    /**
     * This performs no validation. Callers rely on decode to reject out-of-range values.
     */
    fun encode(piece: Int, dxPermille: Int, dyPermille: Int): Command.ChooseOption =
        Command.ChooseOption("shot", "$piece,$dxPermille,$dyPermille")

    /** Encode a flick vector, each component scaled to per-mille and clamped to ±[MAX_COMPONENT]. */
    fun encode(piece: Int, dx: Float, dy: Float): Command.ChooseOption =
        encode(piece, (dx * 1000f).toInt().coerceIn(-MAX_COMPONENT, MAX_COMPONENT),
            (dy * 1000f).toInt().coerceIn(-MAX_COMPONENT, MAX_COMPONENT))

    fun decode(optionId: String): DecodedShot? {
        // Any non-integer part makes decode return null.
        val parts = optionId.split(",").map { it.toIntOrNull() ?: return null }
        if (parts.size != 3) return null
        val (piece, dx, dy) = parts
        // The piece is a slot within the team, not a body index.
        if (piece !in 0 until SoccerConfig.PIECES_PER_TEAM) return null
        if (dx !in -MAX_COMPONENT..MAX_COMPONENT || dy !in -MAX_COMPONENT..MAX_COMPONENT) return null
        // For example, (30, 30) has magnitude 42 and passes, while (20, 30) has 36 and is
        // rejected.
        if (isqrt(dx.toLong() * dx + dy.toLong() * dy) < MIN_POWER) return null
        return DecodedShot(piece, dx, dy)
    }
}
