package ir.braranix.app.shared.engine.games.basketball

import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt
import kotlin.random.Random

/**
 * Throw mapping, single-shot simulation and the bot's shot choice.
 *
 * The bot runs an aiming search over the same simulation
 * ([simulateShot]): it sweeps pitch×speed, keeps shots that score,
 * prefers clean ones, then executes with accuracy-scaled jitter.
 */
private const val DEG = 0.01745329252f

/** Convert a pull/aim gesture to a world throw. [pull] ∈ [0,1] maps to
 *  the speed band, [aim] ∈ [-1,1] maps to yaw; pitch is fixed. */
fun shotFromPull(pull: Float, aim: Float): Shot {
    val p = pull.coerceIn(0f, 1f)
    val speed =
        BasketballConfig.SHOT_SPEED_MIN +
            (BasketballConfig.SHOT_SPEED_MAX - BasketballConfig.SHOT_SPEED_MIN) * p
    val yaw = aim.coerceIn(-1f, 1f) * BasketballConfig.SHOT_MAX_YAW_DEG * DEG
    val pitch = BasketballConfig.SHOT_PITCH_DEG * DEG
    val horiz = speed * cos(pitch)
    return Shot(
        vx = horiz * sin(yaw),
        vy = speed * sin(pitch),
        vz = horiz * cos(yaw)
    )
}

/** Run one shot to its terminal [ShotOutcome] on a fresh world,
 *  giving up after 6000 steps. */
fun simulateShot(shot: Shot, hoopX: Float = 0f): ShotOutcome {
    val w = BasketballWorld(hoopX)
    w.launch(shot)
    var out: ShotOutcome = ShotOutcome.Flying
    var safety = 0
    // Stops after 6000 steps and returns Flying if no terminal outcome was reached by then.
    while (out == ShotOutcome.Flying && safety++ < 6000) out = w.step()
    return out
}

/**
 * A bot attempt. [accuracy] ∈ [0,1] is the chance the shot gets the
 * small jitter instead of the large one. The same [random] is used both
 * to pick among scoring shots and for the execution jitter.
 */
fun chooseBotShot(
    accuracy: Float,
    random: Random,
    hoopX: Float = 0f
): Shot {
    // 1) search — keep both clean and other made shots; prefer clean.
    val clean = ArrayList<Shot>()
    val any = ArrayList<Shot>()
    // Yaw points straight at the hoop centre, so only pitch and speed are swept.
    val yaw = atan2(hoopX, BasketballConfig.HOOP_Z)
    var pitchDeg = 40f
    // About 22 pitches times 61 speeds, so roughly 1,300 full simulations per call.
    while (pitchDeg <= 72f) {
        var s = 5.0f
        while (s <= 11.0f) {
            val pitch = pitchDeg * DEG
            val horiz = s * cos(pitch)
            val shot = Shot(
                horiz * sin(yaw),
                s * sin(pitch),
                horiz * cos(yaw)
            )
            when (val out = simulateShot(shot, hoopX)) {
                is ShotOutcome.Scored -> if (out.clean) clean.add(shot) else any.add(shot)
                else -> Unit
            }
            s += 0.1f
        }
        pitchDeg += 1.5f
    }
    val made = if (clean.isNotEmpty()) clean else any
    // When nothing scores, a fixed fallback is used and random is not drawn for the pick, which
    // shifts every later draw.
    val base = if (made.isEmpty()) Shot(0f, 6.0f, 4.0f) else made[random.nextInt(made.size)]
    // 2) execution noise on each velocity component: ±0.02 when the
    //    accuracy roll succeeds, otherwise ±0.35.
    val spread = if (random.nextFloat() < accuracy) 0.02f else 0.35f
    // Uniform in [-s, s).
    fun wob(s: Float) = (random.nextFloat() * 2f - 1f) * s
    val vx = base.vx + wob(spread)
    val vy = base.vy + wob(spread)
    val vz = base.vz + wob(spread)
    // 3) clamp the speed to MAX_SPEED.
    val sp = sqrt(vx * vx + vy * vy + vz * vz)
    val cap = BasketballConfig.MAX_SPEED
    // Scaling every component by cap / sp keeps the direction and only shortens the velocity.
    return if (sp > cap) Shot(vx * cap / sp, vy * cap / sp, vz * cap / sp)
    else Shot(vx, vy, vz)
}

/** The hoop never moves sideways. */
fun hoopOffsetAfter(shotsTaken: Int): Float = 0f
