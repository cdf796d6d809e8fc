package ir.braranix.app.shared.engine.games.soccer

/**
 * All soccer physics constants in Q16.16 fixed point, built once through `sfx(numerator,
 * denominator)`. The per-tick damping factors are integers out of [DAMP_SCALE].
 */
object SFx {

    // ── Resolution ───────────────────────────────────────────────────────
    /** Scale of the damping factors. */
    const val DAMP_SCALE = 10_000L
    /** Hard cap on simulation ticks. */
    const val MAX_TICKS = 6_000
    /** Tick cap once the ball is in the net. */
    const val MAX_NET_TICKS = 480

    // ── Pitch + goal — all Q16.16 ────────────────────────────────────────
    /** Pitch width (x). */
    val WIDTH = sfx(40, 10)
    /** Pitch length (y). */
    val LENGTH = sfx(64, 10)
    /** Goal mouth half-width. */
    val GOAL_HALF = sfx(8, 10)

    // ── Radii ────────────────────────────────────────────────────────────
    val PIECE_R = sfx(24, 100)
    /**
     * Q16.16 of 0.115, which is about 7536.
     */
    val BALL_R = sfx(115, 1000)
    val POST_R = sfx(4, 100)

    /** Max launch speed (a flick is capped to this). */
    val MAX_SPEED = sfx(11, 1)
    /** Rest threshold: a body slower than this rests. */
    val STOP_SPEED = sfx(5, 100)

    // ── Per-tick damping, integers / DAMP_SCALE ──────────────────────────
    val PIECE_DAMP = 9910L
    /**
     * Each tick keeps BALL_DAMP / DAMP_SCALE of the speed, so the ball keeps 99.52% per tick.
     */
    val BALL_DAMP = 9952L
    val NET_DAMP = 9600L     // inside the goal pocket
    /** Depth of the goal pocket. */
    val NET_DEPTH = sfx(32, 100)
    /**
     * Much lower than the other restitutions, so very little bounce is kept inside the goal
     * pocket.
     */
    val NET_RESTITUTION = sfx(12, 100)
    /** Piece−piece restitution. */
    val PIECE_RESTITUTION = sfx(85, 100)
    /** Ball−piece restitution. */
    val BALL_RESTITUTION = sfx(92, 100)
    /** Wall restitution. */
    val WALL_RESTITUTION = sfx(80, 100)

    /** Inverse mass, Q16.16-scaled 1/m: a piece = `1<<16`, the ball `(1<<16)/0.35`. */
    val PIECE_INV_MASS = 1L shl 16
    /**
     * 65536 / 0.35 = 187245.7, truncated. The ball has 0.35 of a piece's mass.
     */
    val BALL_INV_MASS = 187_245L  // (1<<16)/0.35
}
