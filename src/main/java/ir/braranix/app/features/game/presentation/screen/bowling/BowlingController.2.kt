package ir.braranix.app.features.game.presentation.screen.bowling

import ir.braranix.app.shared.engine.games.bowling.BowlingWorld
import ir.braranix.app.shared.engine.games.bowling.Roll
import ir.braranix.app.shared.engine.games.bowling.pinPosition
import kotlin.math.sqrt
import kotlin.time.TimeSource

/** Monotonic clock origin for [bowlingNowMs]. */
private val clockStart = TimeSource.Monotonic.markNow()

/** The clock the bowling controller reads — milliseconds, monotonic. */
fun bowlingNowMs(): Long = clockStart.elapsedNow().inWholeMilliseconds

/** How much of the ball's travelled distance shows up as visual rolling. */
const val BALL_SPIN_SHARE = 0.5f

/** Height above the lane at which the held ball starts its drop. */
const val HELD_BALL_LIFT = 0.12f

/** Time the held ball takes to fall from [HELD_BALL_LIFT] to the lane. */
val DROP_SECONDS: Float = sqrt(0.02446483075618744).toFloat()

/** Height of the held ball while it falls to the lane, clamped at the lane surface. */
fun dropLift(t: Float): Float = (HELD_BALL_LIFT - 4.905f * t * t).coerceAtLeast(0f)

/**
 * Height of the ball after it lands: up to three bounces, each leaving with 30% of the
 * previous vertical speed, then flat on the lane.
 */
fun releaseLift(t: Float): Float {
    var time = t
    // Landing speed is g times the fall time, about 1.53 for the 0.156 s drop; the first bounce
    // leaves with 30% of it, about 0.46.
    var speed = DROP_SECONDS * 9.81f * 0.3f
    for (bounce in 0 until 3) {
        // Time for a bounce at this speed to rise and fall back to the lane, 2v/g.
        val airTime = 2f * speed / 9.81f
        // This parabola is zero at both ends of each bounce, so the height stays continuous from
        // one bounce to the next.
        if (time < airTime) return speed * time - 4.905f * time * time
        time -= airTime
        speed *= 0.3f
    }
    return 0f
}

/**
 * Draw-time ball position. Vertical lift is analytic in [BowlingWorld.time]; past the end of
 * the lane the ball sinks into the pit.
 */
fun ballView(world: BowlingWorld, roll: Roll): BowlingBallView {
    val t = world.time
    val sink = (world.ballZ - 10.295f).coerceAtLeast(0f)
    // Switching at DROP_SECONDS hands over at the moment the drop reaches the lane, where
    // releaseLift starts from zero.
    val lift = if (t < DROP_SECONDS) dropLift(t) else releaseLift(t - DROP_SECONDS)
    val y = lift - sink * 2.5f

    // Spin follows the distance travelled since the ball landed, in ball radii.
    val landingZ = roll.startZ + roll.vz * DROP_SECONDS
    // Clamped so the spin never goes negative behind the landing point.
    val spin = if (t < DROP_SECONDS) 0f else ((world.ballZ - landingZ) / 0.105f * BALL_SPIN_SHARE).coerceAtLeast(0f)

    return BowlingBallView(world.ballX, world.ballZ, spin, y)
}

/** Draw rows for the pins still standing in [mask]; bit i set means pin i stands. */
fun standingPins(mask: Int): List<PinDraw> = buildList {
    for (i in 0 until 10) {
        if ((mask shr i) and 1 == 0) continue
        val (x, z) = pinPosition(i)
        add(PinDraw(pin = i, x = x, y = 0.15f, z = z, yaw = 0f, scale = 1f, alpha = 0f))
    }
}
