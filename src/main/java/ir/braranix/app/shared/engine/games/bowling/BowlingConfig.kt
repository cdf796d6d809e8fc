package ir.braranix.app.shared.engine.games.bowling

/**
 * Bowling physics constants.
 *
 * Units: metres, kilograms, seconds; angles named *_DEG are in degrees. Ball launches
 * along the lane (+z) toward the pins. Lane spans x ∈ [-LANE_HALF_WIDTH, +LANE_HALF_WIDTH].
 */
object BowlingConfig {
    // ── Rules ──
    const val FRAMES = 10
    const val PIN_COUNT = 10
    /**
     * Equals 1023; bit i is set for pin i.
     */
    const val ALL_PINS = (1 shl PIN_COUNT) - 1   // one bit per pin

    // ── Lane layout ──
    const val LANE_HALF_WIDTH = 0.53f
    const val PIT_Z = 10.4f
    const val GUTTER_WIDTH = 0.22f
    const val ROW_SPACING = 0.26f        // rear-to-front, m (row = s·√3/2)
    const val PIN_SPACING = 0.30f        // side-to-side in the same row, m
    const val SIDE_WALL_X = 0.75f        // LANE_HALF_WIDTH + GUTTER_WIDTH

    // ── Integrator ──
    const val TICK = 1f / 240f
    /**
     * Must stay equal to 1 / TICK.
     */
    const val TICKS_PER_SECOND = 240
    /**
     * 2880 ticks, i.e. 12 seconds of simulated time.
     */
    const val MAX_TICKS = 12 * TICKS_PER_SECOND   // safety cap: a roll always ends

    // ── Ball ──
    const val BALL_MASS = 40.0f
    const val BALL_RADIUS = 0.105f
    const val START_Z = 0f
    const val BALL_DRAG = 0.04f         // linear velocity decay
    const val REST_X = 0f
    const val START_X_MAX = 0.42f                      // clamp: ball must stay on the approach
    const val MIN_SPEED = 1.5f
    const val MAX_SPEED = 7.2f

    // ── Rack ──
    const val HEAD_PIN_Z = 9.0f         // z of the head pin (row 0)


    // ── Pin ──
    // Each pin is approximated by PIN_SPHERES spheres stacked along its axis.
    const val PIN_MASS = 1.5f          // kg
    const val PIN_HEIGHT = 0.38f
    const val PIN_BASE_RADIUS = 0.04f 
    const val PIN_COM = 0.15f          // centre of mass height
    const val PIN_INERTIA = 0.02f
    const val PIN_PIN_RESTITUTION = 0.5f
    const val BALL_PIN_RESTITUTION = 0.45f

    // Height and radius of each sphere, m.
    val PIN_SPHERE_HEIGHTS = floatArrayOf(0.03f, 0.08f, 0.16f, 0.25f, 0.33f)
    val PIN_SPHERE_RADII = floatArrayOf(0.03f, 0.058f, 0.046f, 0.031f, 0.043f)
    /**
     * Must match the length of both sphere arrays above.
     */
    const val PIN_SPHERES = 5

    const val DOWN_TILT = 0.85f
    const val DOWN_MOVE = 0.08f

    // ── Aiming bounds (degrees, from straight +z) ──
    const val MAX_YAW_DEG = 35f
    const val BOT_YAW_DEG = 6f         // half-width of the bot's aiming fan

    // ── Roll sliders ──
    const val ROLL_SPEED_MIN = 1.6f
    const val ROLL_SPEED_MAX = 7.0f
    const val START_Z_MAX = 1.4f
}
