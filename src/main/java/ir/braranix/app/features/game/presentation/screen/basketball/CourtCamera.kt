/*
 * Projects 3D court points onto a 2D canvas with a pinhole camera raised and set back from the
 * origin, tilted by a small pitch. project maps world to screen, and unproject inverts that for a
 * known z. scaleAt turns view depth into pixels per world unit. init fixes the vertical screen
 * centre once, so the reference point lands no higher than topInset.
 */
package ir.braranix.app.features.game.presentation.screen.basketball

import androidx.compose.ui.geometry.Offset
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sin

/**
 * Pure-perspective camera projection for the court.
 */
internal class CourtCamera(private val width: Float, private val height: Float, topInset: Float = 0f) {
    private val camY = 3.4f
    private val camZ = -2.7f
    private val pitch = 0.07f
    private val sinP = sin(pitch)
    private val cosP = cos(pitch)
    /**
     * For a 400×800 canvas: min(600, 760) × 1.2 = 720.
     */
    private val focal = min(width * 1.5f, height * 0.95f) * 1.2f
    private val centerX = width / 2f
    private val baseCenterY = height * 0.30f
    private val centerY: Float

    init {
        // Shift the view down so the reference point at (y = 3.9, z = 3.98) stays below topInset.
        val targetY = 3.9f
        val targetZ = 3.98f
        val targetDepth = ((targetY - camY) * cosP + (targetZ - camZ) * sinP) /
            (-(targetY - camY) * sinP + (targetZ - camZ) * cosP).coerceAtLeast(0.2f)
        val targetTopY = baseCenterY - targetDepth * focal
        // The shift only moves the view down, never up.
        centerY = baseCenterY + max(0f, topInset - targetTopY)
    }

    fun depth(y: Float, z: Float): Float = -(y - camY) * sinP + (z - camZ) * cosP

    fun project(x: Float, y: Float, z: Float): Offset {
        val dy = y - camY
        val dz = z - camZ
        // Clamping depth to 0.2 avoids dividing by zero or flipping sign for points at or behind
        // the camera.
        val d = (-dy * sinP + dz * cosP).coerceAtLeast(0.2f)
        val screenHeightAboveCenter = dy * cosP + dz * sinP
        return Offset(
            centerX + x / d * focal,
            centerY - screenHeightAboveCenter / d * focal,
        )
    }

    /**
     * Inverts project by solving the projection equation for dy on the plane at depth z. The
     * result holds world x and y, not screen coordinates.
     */
    fun unproject(screen: Offset, z: Float): Offset {
        val dz = z - camZ
        val m = (centerY - screen.y) / focal
        val denom = m * sinP + cosP
        val dy = (m * cosP - sinP) * dz / denom
        val d = -dy * sinP + dz * cosP
        return Offset((screen.x - centerX) * d / focal, dy + camY)
    }

    /**
     * Uses the same 0.2 clamp as project, so sizes stay finite near the camera.
     */
    fun scaleAt(y: Float, z: Float): Float = focal / depth(y, z).coerceAtLeast(0.2f)
}
