package ir.braranix.app.shared.engine.games.cuppong

import ir.braranix.app.shared.engine.ruleset.Command
import kotlin.math.abs

/**
 * Encodes a throw as a [Command.ChooseOption] with the option "throw".
 * Option id format (comma-separated, permille): "pull,aim[,startX,startZ]" —
 * pull up to 1000 (decode requires at least [MIN_PULL]), aim -1000..1000,
 * and the optional release position with startX in -[START_X_MAX]..[START_X_MAX]
 * and startZ in [START_Z_MIN]..[START_Z_MAX]. Two-field ids decode with the
 * start left at rest.
 */
object CupPongCodec {
    /** Smallest pull a decoded throw may carry. */
    const val MIN_PULL = 200
    /** Start-position bounds in permille. */
    const val START_X_MAX = 1000
    const val START_Z_MIN = -500
    const val START_Z_MAX = 900

    /** Pull and aim already in permille. */
    fun encode(pullPermille: Int, aimPermille: Int): Command.ChooseOption =
        Command.ChooseOption("throw", "$pullPermille,$aimPermille")

    /** pull in 0f..1f, aim in -1f..1f. */
    fun encode(pull: Float, aim: Float): Command.ChooseOption =
        Command.ChooseOption("throw", "${quantize(pull.coerceIn(0f, 1f))},${quantize(aim.coerceIn(-1f, 1f))}")

    /** encode plus the release position, quantized to permille like pull and
     *  aim and clamped to the start-position bounds. */
    fun encode(
        pull: Float,
        aim: Float,
        startX: Float,
        startZ: Float,
    ): Command.ChooseOption {
        // Start values are clamped after quantizing, so positions out of range are pinned to the
        // bounds instead of being rejected.
        val sx = quantize(startX).coerceIn(-START_X_MAX, START_X_MAX)
        val sz = quantize(startZ).coerceIn(START_Z_MIN, START_Z_MAX)
        return Command.ChooseOption(
            "throw",
            "${quantize(pull.coerceIn(0f, 1f))},${quantize(aim.coerceIn(-1f, 1f))},$sx,$sz",
        )
    }

    /** null for malformed or out-of-range input.
     *  Two fields → start at rest; four → the release position in permille. */
    fun decode(optionId: String): DecodedThrow? {
        // Any field that is not an integer, including an empty one from "1,,2" or a trailing
        // comma, makes decode return null through the inline map's non-local return.
        val parts = optionId.split(",").map { it.toIntOrNull() ?: return null }
        if (parts.size != 2 && parts.size != 4) return null
        val pull = parts[0]
        val aim = parts[1]
        // Encode only clamps pull to 0..1, so a pull below 0.2 still encodes, and decode then
        // returns null.
        if (pull !in MIN_PULL..1000 || aim !in -1000..1000) return null
        if (parts.size == 2) return DecodedThrow(pull, aim)
        val sx = parts[2]
        val sz = parts[3]
        // These bounds match the clamp in encode, so any encoded start position passes here.
        if (sx !in -START_X_MAX..START_X_MAX || sz !in START_Z_MIN..START_Z_MAX) return null
        return DecodedThrow(pull, aim, sx, sz)
    }

    /** Scales to permille, rounding half away from zero. */
    fun quantize(value: Float): Int = (value * 1000f + if (value >= 0f) 0.5f else -0.5f).toInt()

    /**
     * Permille values as validated by decode.
     */
    data class DecodedThrow(
        val pullPermille: Int,
        val aimPermille: Int,
        /** null = rest position (two-field format). */
        val startXPermille: Int? = null,
        val startZPermille: Int? = null,
    ) {
        /** The throwFromPull vector, launched from the released position; the
         *  sideways speed grows with the distance of startX from the center. */
        val throwVector: Throw
            get() {
                val base = throwFromPull(pullPermille, aimPermille)
                // If either start field is null, the throwFromPull vector is returned unchanged.
                val sx = startXPermille ?: return base
                val sz = startZPermille ?: return base
                // Sideways speed is scaled by 1 + |startX|/1000. For example, sx = 500 gives len
                // 1500 and vx × 1.5, and sx = ±1000 doubles it. With aim 0, vx stays 0 wherever
                // the release is.
                val len = abs(sx).toLong() + 1000L
                return base.copy(
                    vx = base.vx * len / 1000L,
                    startX = sx * FP / 1000L,
                    startZ = sz * FP / 1000L,
                )
            }
    }
}
