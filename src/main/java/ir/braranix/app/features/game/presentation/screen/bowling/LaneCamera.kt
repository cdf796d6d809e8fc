package ir.braranix.app.features.game.presentation.screen.bowling

import androidx.compose.ui.geometry.Offset

import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin

/**
 * Pseudo-3D camera over the flat engine geometry.
 *
 * The engine models the lane top-down: pins at the far end (z≈10.4), the
 * ball rolling along the centre, gutters out wide. The client renders from a
 * camera BEHIND and ABOVE the ball, looking down the lane — pitched so the
 * gutters sit near the screen edges.
 */
class LaneCamera(
    private val width: Float,
    private val height: Float,
) {
    /**
     * The camera sits 6 units behind the ball's start (z=0), so every lane point has a positive
     * forward distance at normal pitches.
     */
    private val camZ = -6f
    private val camY = 3f // eye height above the lane plane
    private val centerX = width / 2f

    private val pitch: Float
    private val focal: Float
    private val centerY: Float
    private val sinP: Float
    private val cosP: Float

    init {
        // Solve pitch/focal/centerY together so the ball (z=0) lands at 90% of
        // the height, the pins (z≈10.4) 59% of the height above it, and the
        // lane edge width comes closest to the target half-width.
        val gutterEdge = 1.5f
        val ballZ = 0f
        val pinZ = 10.4f
        // Capped by height too, so a wide screen cannot push the gutters off the top and bottom.
        val targetHalfW = minOf(width * 0.92f, height * 0.46f)
        var bestErr = Float.MAX_VALUE
        // Fallbacks kept only if no sampled pitch meets the conditions below.
        var bestPitch = 0.72f
        var bestFocal = width
        var bestCenterY = height * 0.40f
        var deg = 10f
        // Sweep 10° to 80° in 0.5° steps (141 candidates). The strict `<` keeps the lowest pitch
        // among equal errors.
        while (deg <= 80f) {
            val p = deg * (PI.toFloat() / 180f)
            val sp = sin(p)
            val cp = cos(p)
            // The first value is the forward distance along the view axis, the second the height
            // above it.
            val (bupZ, bfwdZ) = depthUp(sp, cp, ballZ)
            val (pupZ, pfwdZ) = depthUp(sp, cp, pinZ)
            // Both anchors must be at least 0.5 in front of the camera, or up/forward blows up.
            if (bupZ > 0.5f && pupZ > 0.5f) {
                val eBall = bfwdZ / bupZ
                val ePin = pfwdZ / pupZ
                if (ePin != eBall) {
                    // Screen y is centerY − e·f, so ball y − pin y = (ePin − eBall)·f. Solving
                    // gives f for a 0.59·height gap, and f > 0 means the pins sit above the ball.
                    val f = (height * 0.59f) / (ePin - eBall)
                    if (f > 0f) {
                        // Screen half-width of the gutter edge at the ball's depth.
                        val err = kotlin.math.abs(gutterEdge * f / bupZ - targetHalfW)
                        if (err < bestErr) {
                            bestErr = err
                            bestPitch = p
                            bestFocal = f
                            // This puts the ball's screen y at exactly 0.90·height.
                            bestCenterY = height * 0.90f + eBall * f
                        }
                    }
                }
            }
            deg += 0.5f
        }
        pitch = bestPitch
        focal = bestFocal
        centerY = bestCenterY
        sinP = sin(pitch)
        cosP = cos(pitch)
    }

    /** Depth along the view axis and height above it for a lane-floor point at depth [z]. */
    private fun depthUp(sp: Float, cp: Float, z: Float): Pair<Float, Float> {
        val dY = 0f - camY
        val dZ = z - camZ
        return -dY * sp + dZ * cp to dY * cp + dZ * sp
    }

    fun project(
        x: Float,
        y: Float,
        z: Float,
    ): Pt {
        val dY = y - camY
        val dZ = z - camZ
        // Clamped so points at or behind the camera cannot divide by zero or flip across the
        // screen.
        val forward = (-dY * sinP + cosP * dZ).coerceAtLeast(0.2f)
        val up = dY * cosP + dZ * sinP
        return Pt(
            x = centerX + x / forward * focal,
            y = centerY - up / forward * focal,
            scale = focal / forward,
        )
    }

    /** Screen → ball-plane coordinates (x world units, z = depth), or (0, 9) above the horizon. */
    fun unprojectFloor(screen: Offset): Offset {
        val nx = (screen.x - centerX) / focal
        val ny = (centerY - screen.y) / focal
        // Ray direction in world coordinates (the camera basis, transposed).
        val dx = nx
        val dy = ny * cosP - sinP
        val dz = ny * sinP + cosP
        // A ray that is level or rising never meets the floor. The small margin avoids a huge t
        // near the horizon.
        if (dy >= -1e-4f) return Offset(0f, 9f)
        // Distance along the ray from eye height camY down to y=0.
        val t = -camY / dy
        return Offset(
            x = dx * t,
            y = camZ + dz * t,
        )
    }

    private companion object {
        /** Screen-row fractions for the two anchor planes (pit, ball). */
        const val PIT_ROW = 0.31f
        const val BALL_ROW = 0.90f
    }
}
