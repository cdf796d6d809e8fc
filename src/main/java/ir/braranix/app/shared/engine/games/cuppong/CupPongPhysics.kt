package ir.braranix.app.shared.engine.games.cuppong

/**
 * Deterministic cup-pong physics in Q16.16 fixed point: a launch vector from
 * the throw command plus a fixed 240 Hz semi-implicit Euler world to settle it.
 */

const val FP = 65536L
const val TICKS_PER_SECOND = 240L

/**
 * The Int numerator times the Long FP is computed as a Long and truncated. For example, fx(32, 10)
 * = 209715.
 */
internal fun fx(numerator: Int, denominator: Int): Long = numerator * FP / denominator

/**
 * The launch a throw command resolves to. Pull (0f..1f) is how far the arm was
 * pulled back and aim (-1f..1f) the sideways direction; both are quantized to
 * permille before the integer form runs.
 */
fun throwFromPull(pull: Float, aim: Float): Throw =
    throwFromPull(
        CupPongCodec.quantize(pull.coerceIn(0f, 1f)),
        CupPongCodec.quantize(aim.coerceIn(-1f, 1f)),
    )

/** Integer form of [throwFromPull]: launch speeds from permille pull and aim. */
fun throwFromPull(pullPermille: Int, aimPermille: Int): Throw {
    val p = pullPermille.coerceIn(0, 1000).toLong()
    val a = aimPermille.coerceIn(-1000, 1000).toLong()
    // With p = 1000: vy = 4.6 m/s and vz = 4.4 m/s. With p = 0: 4.0 and 1.8 m/s. a = ±1000 gives
    // vx = ±0.9 m/s.
    return Throw(
        vx = a * (9 * FP) / 10000,
        vy = (6 * p / 10 + 4000) * FP / 1000,
        vz = (p * 26 / 10 + 1800) * FP / 1000,
    )
}

/** Settles a full flight in a fresh world; anything still flying after 8 s is a miss. */
fun simulateThrow(cups: List<Cup>, t: Throw): ThrowOutcome {
    val world = CupPongWorld(cups)
    world.launch(t)
    // The world already returns Missed after MAX_TICKS (6 s), so this 1920-tick limit only bounds
    // the loop.
    repeat((8 * TICKS_PER_SECOND).toInt()) {
        val o = world.step()
        if (o != ThrowOutcome.Flying) return o
    }
    return ThrowOutcome.Missed
}

/** Integer square root (floor) — deterministic, no Float. */
fun isqrt(n: Long): Long {
    // Newton iteration starting at or above the root, stopping once it stops decreasing. For
    // example, isqrt(10) = 3.
    if (n <= 0) return 0
    var x = n
    var y = (x + 1) / 2
    while (y < x) {
        x = y
        y = (x + n / x) / 2
    }
    return x
}

internal fun abs(v: Long) = if (v < 0) -v else v

internal fun max(a: Long, b: Long) = if (a > b) a else b
