/*
 * Holds the 7-float frames from simulateDiceRoll at 60 fps and interpolates a pose for any time.
 */
package ir.braranix.app.coreui.component.dice

import kotlin.math.sqrt

class DiceTrajectory(
    val frames: FloatArray,
    val topFace: Int,
) {
    val count: Int get() = frames.size / STRIDE

    val durationMs: Float get() = (count - 1) * FRAME_MS

    fun sample(
        timeMs: Float,
        out: FloatArray,
    ) {
        // Time is clamped to the frame range and i0 capped at count − 2 so frame i0 + 1 exists,
        // which needs at least two frames; 25 ms gives t = 1.5, halfway between frames 1 and 2.
        val t = (timeMs / FRAME_MS).coerceIn(0f, (count - 1).toFloat())
        val i0 = t.toInt().coerceAtMost(count - 2)
        val f = t - i0
        val b = i0 * STRIDE
        val b1 = b + STRIDE
        for (i in 0 until 3) {
            val a = frames[b + i]
            out[i] = a + (frames[b1 + i] - a) * f
        }
        val q = FloatArray(4)
        for (i in 0 until 4) {
            val a = frames[b + 3 + i]
            q[i] = a + (frames[b1 + 3 + i] - a) * f
        }
        // Blends quaternions linearly, then renormalizes.
        val n = sqrt(q[0] * q[0] + q[1] * q[1] + q[2] * q[2] + q[3] * q[3]).coerceAtLeast(1e-6f)
        for (i in 0 until 4) out[3 + i] = q[i] / n
    }

    companion object {
        const val FRAME_MS = 1000f / 60f

        const val STRIDE = 7
    }
}
