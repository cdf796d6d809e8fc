/*
 * Runs a seeded rigid-body simulation of one rounded die thrown onto a floor at z = 0 inside a
 * square box, and returns its recorded poses and the index of the face left on top.
 * simulateDiceRoll draws the start height, throw velocity, orientation and spin from Random(seed),
 * so the same seed reproduces the same trajectory. Each fixed step integrates motion, tests the
 * eight corner spheres against the floor, resolves those contacts with an iterative impulse
 * solver, and clamps the die to the walls. The loop stops once the die rests or after MAX_STEPS,
 * then a short eased phase turns the top face straight up and brings the die to height 1. Every
 * frame is finally shifted so the die ends at x = y = 0, and poseMatrix turns one stored pose into
 * a rotation matrix.
 */
package ir.braranix.app.coreui.component.dice

import kotlin.math.PI
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.ln
import kotlin.math.max
import kotlin.math.sin
import kotlin.math.sqrt
import kotlin.random.Random

/**
 * Fixed 240 Hz step, so MAX_STEPS = 780 caps the physics at 780 / 240 = 3.25 s of simulated time.
 */
private const val STEP = 1f / 240f

private const val GRAVITY = 60f

/**
 * Corner spheres sit at ±INNER with radius ROUND, so the half-width is 0.58 + 0.42 = 1 and a die
 * lying flat rests at z = 1.
 */
private const val INNER = 0.58000004f

private const val ROUND = 0.42f

private const val WALL = 1.8f

private const val RESTITUTION = 0.32f

private const val FRICTION = 0.45f

private const val MAX_STEPS = 780

/**
 * Recording every 4th step at 240 Hz gives 60 frames per second, matching DiceTrajectory.FRAME_MS.
 */
private const val REC_EVERY = 4

/**
 * Body-frame face normals; the index of the upward one is returned as topFace.
 */
private val FACE_NORMALS =
    arrayOf(
        floatArrayOf(0f, 0f, 1f),
        floatArrayOf(0f, 0f, -1f),
        floatArrayOf(1f, 0f, 0f),
        floatArrayOf(-1f, 0f, 0f),
        floatArrayOf(0f, -1f, 0f),
        floatArrayOf(0f, 1f, 0f),
    )

/**
 * One scalar inverse inertia for every axis, with impulses added straight to velocity as if mass
 * were 1.
 */
private const val INV_INERTIA = 1.5f

fun simulateDiceRoll(seed: Int): DiceTrajectory {
    val rng = Random(seed)

    // Box-Muller standard normal; the floor on the first draw keeps ln away from zero.
    fun gauss(): Float = sqrt(-2f * ln(rng.nextFloat().coerceAtLeast(1e-6f))) * cos(2f * PI.toFloat() * rng.nextFloat())

    var px = 0f
    var py = 0f
    var pz = 4.6f + rng.nextFloat() * 1.2f

    // Horizontal throw in a random direction.
    val angle = rng.nextFloat() * 2f * PI.toFloat()

    val speed = rng.nextFloat() * 2.2f + 2f

    var vx = cos(angle) * speed

    var vy = sin(angle) * speed

    var vz = 2f + rng.nextFloat() * 2f

    // Four independent normals, once normalized, give a uniformly random unit quaternion.
    var qw = gauss()
    var qx = gauss()
    var qy = gauss()
    var qz = gauss()
    run {
        val n = sqrt(qw * qw + qx * qx + qy * qy + qz * qz).coerceAtLeast(1e-6f)
        qw /= n
        qx /= n
        qy /= n
        qz /= n
    }

    var wx = gauss()
    var wy = gauss()
    var wz = gauss()
    run {
        val n = sqrt(wx * wx + wy * wy + wz * wz).coerceAtLeast(1e-6f)
        // Spin gets a random direction and a magnitude of 16 to 30.
        val s = 16f + rng.nextFloat() * 14f
        wx = wx / n * s
        wy = wy / n * s
        wz = wz / n * s
    }

    var step = 0

    var restStreak = 0

    // Flat list of 7 floats per pose: x, y, z, then quaternion w, x, y, z.
    val recorded = ArrayList<Float>()

    fun record() {
        recorded += px
        recorded += py
        recorded += pz
        recorded += qw
        recorded += qx
        recorded += qy
        recorded += qz
    }
    record()

    // Scratch arrays reused every step: per-corner lever arm, penetration, accumulated normal and
    // friction impulses, and target bounce speed.
    val r = FloatArray(8 * 3)

    val pen = FloatArray(8)

    val lamN = FloatArray(8)

    val lamT1 = FloatArray(8)

    val lamT2 = FloatArray(8)

    val velB = FloatArray(8)
    while (step < MAX_STEPS) {
        step++
        vz -= GRAVITY * STEP
        px += vx * STEP
        py += vy * STEP
        pz += vz * STEP

        // Quaternion integration and normalization.
        val hw = qw - 0.5f * STEP * (qx * wx + qy * wy + qz * wz)
        // Adds half of the world-frame spin times the quaternion, then renormalizes to stop drift
        // from unit length.
        val hx = qx + 0.5f * STEP * (qw * wx + qz * wy - qy * wz)
        val hy = qy + 0.5f * STEP * (qw * wy + qx * wz - qz * wx)
        val hz = qz + 0.5f * STEP * (qw * wz + qy * wx - qx * wy)
        val nn = sqrt(hw * hw + hx * hx + hy * hy + hz * hz)
        qw = hw / nn
        qx = hx / nn
        qy = hy / nn
        qz = hz / nn

        val r00 = 1f - 2f * (qy * qy + qz * qz)
        val r01 = 2f * (qx * qy - qz * qw)
        val r02 = 2f * (qx * qz + qy * qw)
        val r10 = 2f * (qx * qy + qz * qw)
        val r11 = 1f - 2f * (qx * qx + qz * qz)
        val r12 = 2f * (qy * qz - qx * qw)
        val r20 = 2f * (qx * qz - qy * qw)
        val r21 = 2f * (qy * qz + qx * qw)
        val r22 = 1f - 2f * (qx * qx + qy * qy)

        var maxPen = -1f
        var contacts = 0
        for (c in 0 until 8) {
            // Bits of c choose each sign: c = 5 (binary 101) gives (+, -, +).
            val lx = if ((c and 1) == 0) -INNER else INNER
            val ly = if ((c and 2) == 0) -INNER else INNER
            val lz = if ((c and 4) == 0) -INNER else INNER
            val cx = r00 * lx + r01 * ly + r02 * lz
            val cy = r10 * lx + r11 * ly + r12 * lz
            val cz = r20 * lx + r21 * ly + r22 * lz
            r[c * 3] = cx
            r[c * 3 + 1] = cy
            // Lever arm to the lowest point of the corner sphere, where it meets the floor.
            r[c * 3 + 2] = cz - ROUND
            // Penetration depth: for a flat die at pz = 1 with cz = -0.58, d = 0.42 - 0.42 = 0,
            // just touching.
            val d = ROUND - (pz + cz)
            pen[c] = d
            lamN[c] = 0f
            lamT1[c] = 0f
            lamT2[c] = 0f
            if (d > 0f) {
                contacts++
                if (d > maxPen) {
                    maxPen = d
                }
                // With a +z normal only x and y spin contribute: (w × r).z = wx·ry − wy·rx.
                val vn = vz + wx * r[c * 3 + 1] - wy * r[c * 3]
                // Bounce only when approaching faster than 2; slower impacts target zero so
                // resting contacts do not jitter.
                velB[c] = if (vn < -2f) -RESTITUTION * vn else 0f
            }
        }

        if (contacts > 0) {
            // Eight sequential-impulse passes over the penetrating corners.
            repeat(8) {
                for (c in 0 until 8) {
                    if (pen[c] <= 0f) continue
                    val cx = r[c * 3]
                    val cy = r[c * 3 + 1]
                    val cz = r[c * 3 + 2]
                    // Normal: keep the contact separated.
                    val vn = vz + wx * cy - wy * cx
                    val k =
                        1f +
                            INV_INERTIA *
                            (cy * cy + cx * cx)
                    val dOld = lamN[c]
                    // The accumulated impulse is clamped at zero so a contact can only push, and
                    // only the change since the last pass is applied.
                    lamN[c] = max(0f, lamN[c] + (velB[c] - vn) / k)
                    val dN = lamN[c] - dOld
                    vz += dN
                    wx += cy * dN * INV_INERTIA
                    wy += -cx * dN * INV_INERTIA
                    // Friction t1 = +X and t2 = +Y, coupled by spin.
                    val cz2 = cz * cz
                    // Friction impulses stay inside FRICTION times the current normal impulse.
                    val limit = FRICTION * lamN[c]
                    val k1 =
                        1f +
                            INV_INERTIA *
                            (cy * cy + cz2)
                    val d1 = lamT1[c]
                    // Drives the contact's x velocity toward zero; the second block does the same
                    // for y.
                    lamT1[c] = (lamT1[c] - (vx + wy * cz - wz * cy) / k1).coerceIn(-limit, limit)
                    val t1 = lamT1[c] - d1
                    vx += t1
                    wy += cz * t1 * INV_INERTIA
                    wz += -cy * t1 * INV_INERTIA
                    val k2 =
                        1f +
                            INV_INERTIA *
                            (cz2 + cx * cx)
                    val d2 = lamT2[c]
                    lamT2[c] = (lamT2[c] - (vy + wz * cx - wx * cz) / k2).coerceIn(-limit, limit)
                    val t2 = lamT2[c] - d2
                    vy += t2
                    wx += -cz * t2 * INV_INERTIA
                    wz += t2 * cx * INV_INERTIA
                }
            }
            // Baumgarte-ish positional positioning.
            if (maxPen > 0f) pz += 0.8f * maxPen
            // Extra damping only on steps with floor contact.
            wx *= 0.9625f
            wy *= 0.9625f
            wz *= 0.975f
            vx *= 0.9875f
            vy *= 0.9875f
        }

        // Walls clamp the centre only and reflect outward velocity at 0.4 of its speed; spin is
        // untouched.
        if (px > WALL) {
            px = WALL
            if (vx > 0f) vx *= -0.4f
        }
        if (px < -WALL) {
            px = -WALL
            if (vx < 0f) vx *= -0.4f
        }
        if (py > WALL) {
            py = WALL
            if (vy > 0f) vy *= -0.4f
        }
        if (py < -WALL) {
            py = -WALL
            if (vy < 0f) vy *= -0.4f
        }

        if (step % REC_EVERY == 0) record()

        val kinetic = vx * vx + vy * vy + vz * vz + 0.3f * (wx * wx + wy * wy + wz * wz)
        // Counts consecutive quiet steps on the floor; spin is weighted 0.3 in the energy test.
        restStreak = if (contacts > 0 && kinetic < 2.5f) restStreak + 1 else 0
        // 25 quiet steps in a row end the loop.
        if (restStreak > 24) break
    }

    // Resolve the topmost face and settle orientation to it on screen.
    val m00 = 1f - 2f * (qy * qy + qz * qz)
    val m01 = 2f * (qx * qy - qz * qw)
    val m02 = 2f * (qx * qz + qy * qw)
    val m10 = 2f * (qx * qy + qz * qw)
    val m11 = 1f - 2f * (qx * qx + qz * qz)
    val m12 = 2f * (qy * qz - qx * qw)
    val m20 = 2f * (qx * qz - qy * qw)
    val m21 = 2f * (qy * qz + qx * qw)
    val m22 = 1f - 2f * (qx * qx + qy * qy)
    // Row 2 holds the world z of each body axis, so its dot with a face normal is that face's
    // upward component.
    val rM = floatArrayOf(m00, m01, m02, m10, m11, m12, m20, m21, m22)
    var topIdx = 0
    // Starts below any possible dot so the first face always counts; ties keep the earlier face.
    var bestDot = -2f
    var sx = 0f
    var sy = 0f
    for (i in FACE_NORMALS.indices) {
        val fn = FACE_NORMALS[i]
        val dot = rM[6] * fn[0] + rM[7] * fn[1] + rM[8] * fn[2]
        if (dot > bestDot) {
            bestDot = dot
            topIdx = i
            // World x and y of the chosen normal, used to build the settle rotation.
            sx = rM[0] * fn[0] + rM[1] * fn[1] + rM[2] * fn[2]
            sy = rM[3] * fn[0] + rM[4] * fn[1] + rM[5] * fn[2]
        }
    }
    // Angle between the top face normal and +z.
    val ang = atan2(sqrt(sx * sx + sy * sy), bestDot)
    // Axis n × z = (ny, −nx, 0) turns the normal toward +z.
    val ax = sy
    val ay = -sx
    val aLen = sqrt(ax * ax + ay * ay)
    val q0w = qw
    val q0x = qx
    val q0y = qy
    val q0z = qz
    val riseFrom = pz
    val settleSteps = 14
    for (i in 1..settleSteps) {
        val u = i.toFloat() / settleSteps
        // Smoothstep: u = 0.5 gives 0.5 and u = 1 gives exactly 1.
        val eased = u * u * (3f - 2f * u)
        val (cqw, cqx, cqy, cqz) =
            if (aLen > 1e-5f) {
                val half = 0.5f * ang * eased
                val s = sin(half.toDouble()).toFloat() / aLen
                // Left-multiplying applies the correction in world space on top of the final
                // orientation.
                qMul(cos(half.toDouble()).toFloat(), ax * s, ay * s, 0f, q0w, q0x, q0y, q0z)
            } else {
                floatArrayOf(q0w, q0x, q0y, q0z)
            }
        val nn = sqrt(cqw * cqw + cqx * cqx + cqy * cqy + cqz * cqz)
        recorded += px
        recorded += py
        // Height eases from the last pz down to the rest height 1.
        recorded += riseFrom + (1f - riseFrom) * eased
        recorded += cqw / nn
        recorded += cqx / nn
        recorded += cqy / nn
        recorded += cqz / nn
    }

    val frames = recorded.toFloatArray()
    // Shifts every frame so the die ends centred at x = y = 0.
    val n = frames.size / 7
    for (i in 0 until n) {
        frames[i * 7] -= px
        frames[i * 7 + 1] -= py
    }
    return DiceTrajectory(frames, topIdx)
}

/**
 * Hamilton product a ⊗ b.
 */
private fun qMul(
    aw: Float,
    ax: Float,
    ay: Float,
    az: Float,
    bw: Float,
    bx: Float,
    by: Float,
    bz: Float,
): FloatArray =
    floatArrayOf(
        aw * bw - ax * bx - ay * by - az * bz,
        aw * bx + ax * bw + ay * bz - az * by,
        aw * by - ax * bz + ay * bw + az * bx,
        aw * bz + ax * by - ay * bx + az * bw,
    )

/**
 * Writes a row-major 3x3 rotation from pose[3..6] into m, which needs at least 9 slots.
 */
fun poseMatrix(
    pose: FloatArray,
    m: FloatArray,
) {
    val w = pose[3]
    val x = pose[4]
    val y = pose[5]
    val z = pose[6]
    m[0] = 1f - 2f * (y * y + z * z)
    m[1] = 2f * (x * y - z * w)
    m[2] = 2f * (x * z + y * w)
    m[3] = 2f * (x * y + z * w)
    m[4] = 1f - 2f * (x * x + z * z)
    m[5] = 2f * (y * z - x * w)
    m[6] = 2f * (x * z - y * w)
    m[7] = 2f * (y * z + x * w)
    m[8] = 1f - 2f * (x * x + y * y)
}
