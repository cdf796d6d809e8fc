package ir.braranix.app.shared.engine.games.basketball

/**
 * Tuning constants for the basketball game: match structure, scoring,
 * the fixed-step simulation rate, court geometry, throw limits and
 * bounce coefficients.
 */
object BasketballConfig {
    const val ROUNDS = 3
    const val SHOTS_PER_TURN = 5
    const val TURNS_TOTAL = 6

    // Points for a made basket and for a clean shot.
    const val POINTS_BASKET = 2
    const val POINTS_CLEAN = 3

    // ── Fixed-step simulation ──
    const val TICKS_PER_SECOND = 240
    /**
     * One step is 1/240 s, about 4.2 ms, so simulateShot's 6000-step cap covers 25 s of flight.
     */
    const val TICK: Float = 1f / TICKS_PER_SECOND

    // ── Court space (y-up, metres; player at z=0) ──
    const val GRAVITY = 9.8f
    const val BALL_RADIUS = 0.11f
    const val RIM_RADIUS = 0.30f
    const val HOOP_Y = 3.05f            // rim height
    const val HOOP_Z = 3.6f             // rim depth from player
    /**
     * The board plane is 0.38 m behind the rim centre, which is 0.08 m past the rim's back edge.
     */
    const val BOARD_Z = 3.98f
    const val BOARD_HALF_WIDTH = 0.9f
    const val BOARD_BOTTOM = 2.95f
    const val BOARD_TOP = 3.90f
    const val WALL_Z = 5.18f            // far wall
    /**
     * Equals the highest speed swept by chooseBotShot's search.
     */
    const val MAX_SPEED = 11f           // speed clamp for bot shots

    // ── Throw: speed band, maximum yaw and fixed pitch ──
    const val SHOT_SPEED_MIN = 6.7f
    const val SHOT_SPEED_MAX = 7.9f
    const val SHOT_MAX_YAW_DEG = 20f
    const val SHOT_PITCH_DEG = 56f

    // ── Ball rest position ──
    const val REST_X = 0f
    const val REST_Y = 1.6f
    const val REST_Z = 0f

    // ── Rim, wall, board and floor rebounds ──
    const val RIM_TUBE_RADIUS = 0.025f
    const val RIM_BOUNCE = 0.55f
    const val WALL_BOUNCE = 0.45f
    const val BOARD_BOUNCE = 0.60f
    const val FLOOR_BOUNCE = 0.62f
}
