package ir.braranix.app.shared.engine.games.bowling

import kotlin.math.cos
import kotlin.math.sin
import kotlin.random.Random

private const val DEG = Math.PI.toFloat() / 180f

/** (x, z) position of pin [index] in the rack; row 0 holds the head pin. */
fun pinPosition(index: Int): Pair<Float, Float> {
    // Row r starts at index r(r+1)/2, so pins 0, 1–2, 3–5 and 6–9 form rows 0 to 3.
    require(index in 0 until BowlingConfig.PIN_COUNT)
    var start = 0
    var row = 0
    while (index >= start + row + 1) {
        row++
        start += row
    }
    // Subtracting row/2 centres each row on x = 0. Example: index 4 gives start 3 and row 2, so x
    // = 0 and z = 9.0 + 2 × 0.26 = 9.52.
    val x = (index - start - row / 2f) * BowlingConfig.PIN_SPACING
    val z = BowlingConfig.HEAD_PIN_Z + row * BowlingConfig.ROW_SPACING
    return x to z
}

/**
 * Builds a [Roll] from slider values:
 *  - [speed] : launch speed, clamped to ROLL_SPEED_MIN..ROLL_SPEED_MAX.
 *  - [yaw] : horizontal launch angle in radians from straight +z, clamped to ±MAX_YAW_DEG.
 */
fun rollFromSpeed(speed: Float, yaw: Float, startX: Float = 0f, startZ: Float = 0f): Roll {
    val s = speed.coerceIn(BowlingConfig.ROLL_SPEED_MIN, BowlingConfig.ROLL_SPEED_MAX)
    val y = yaw.coerceIn(-BowlingConfig.MAX_YAW_DEG * DEG, BowlingConfig.MAX_YAW_DEG * DEG)
    // Splitting s by sin and cos keeps the launch speed equal to s.
    return Roll(vx = s * sin(y), vz = s * cos(y), startX = startX, startZ = startZ)
}

/** Simulates one roll until the world reports it done (or MAX_TICKS) and returns its result. */
fun simulateRoll(roll: Roll, standingMask: Int = (1 shl BowlingConfig.PIN_COUNT) - 1): RollOutcome.Done {
    val world = BowlingWorld(standingMask)
    world.launch(roll)
    var done = false
    // The tick cap ends the loop even if the world never reports done.
    while (!done && world.ticks < BowlingConfig.MAX_TICKS) {
        done = world.step()
    }
    return RollOutcome.Done(world.knockedMask, world.inGutter)
}

fun Int.pinsInMask(): Int = countOneBits()

/**
 * Picks a roll for the bot. The best line is found by sampling start lines and a direction fan
 * and measuring each by a full headless simulation (so it adapts to whatever the table currently
 * looks like). The result is then aimed with human-like error scaled by [accuracy]; on a
 * botch the throw is badly off, which is what lets the bot occasionally fumble.
 */
fun chooseBotRoll(
    accuracy: Float,
    random: Random,
    standingMask: Int = (1 shl BowlingConfig.PIN_COUNT) - 1,
): Roll {
    // Ideal aim: scan every start line and a fan of directions, score each by headless simulation.
    val fanStep = 1f
    val targetSpeed = 5.0f
    var best = Roll(vx = 0f, vz = BowlingConfig.ROLL_SPEED_MAX)
    val tied = ArrayList<Roll>()
    var bestCount = -1

    var startX = -BowlingConfig.START_X_MAX
    // The 0.001 margin keeps the last value despite float drift: 13 start lines times 13 yaws
    // gives 169 simulations per call.
    while (startX <= BowlingConfig.START_X_MAX + 0.001f) {
        var yawDeg = -BowlingConfig.BOT_YAW_DEG
        while (yawDeg <= BowlingConfig.BOT_YAW_DEG + 0.001f) {
            val yaw = yawDeg * DEG
            val vx = targetSpeed * sin(yaw.toDouble()).toFloat()
            val vz = targetSpeed * cos(yaw.toDouble()).toFloat()
            val candidate = Roll(vx = vx, vz = vz, startX = startX)
            val outcome = simulateRoll(candidate, standingMask)
            val knocked = outcome.knockedMask.pinsInMask()
            // Because bestCount starts at -1, the first candidate always opens the tied list.
            if (knocked > bestCount) { bestCount = knocked; tied.clear() }
            if (knocked == bestCount) tied.add(candidate)
            yawDeg += fanStep
        }
        startX += 0.07f
    }

    // Pick randomly among the equally best rolls so the bot varies its line.
    if (tied.isNotEmpty()) {
        best = tied[random.nextInt(tied.size)]
    }

    // Apply human-like error scaled by accuracy: accurate throws wobble slightly, botches wildly.
    val spread = if (random.nextFloat() < accuracy) 0.01f else 0.9f
    val vx = best.vx + wobble(random, spread) * 0.3f
    val vz = best.vz + wobble(random, spread) * 0.5f
    // This is about 4.13, the sideways speed of a 7.2 launch at 35 degrees.
    val maxVx = 7.2f * sin(35 * DEG)
    return Roll(
        vx = vx.coerceIn(-maxVx, maxVx),
        vz = vz.coerceIn(BowlingConfig.ROLL_SPEED_MIN, BowlingConfig.ROLL_SPEED_MAX + 0.1f),
        startX = best.startX,
    )
}

/** Uniform in [-scale, scale]. */
private fun wobble(random: Random, scale: Float): Float =
    (random.nextFloat() * 2f - 1f) * scale
