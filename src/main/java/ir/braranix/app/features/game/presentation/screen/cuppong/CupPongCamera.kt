package ir.braranix.app.features.game.presentation.screen.cuppong

import ir.braranix.app.shared.engine.games.cuppong.CupPongConfig
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.sin

/** 3D camera: maps engine space into screen pixels,
 *  fitted so the whole table fits the canvas at a fixed elevation angle. */
class CupPongCamera(width: Float, height: Float) {
    private val pitch = 0.95f   // radians of elevation
    private val camY = 3.0f
    private val camZ = 2.0f     // pulls the camera back
    private val sinP = sin(pitch)
    private val cosP = cos(pitch)

    private fun projectRaw(x: Float, y: Float, z: Float): Pair<Float, Float> {
        val ry = y - camY
        val rz = z + camZ
        // Distance along the tilted view axis; points at or behind the camera make this zero or
        // negative and the projection blows up or flips.
        val depth = -ry * sinP + rz * cosP
        // Negated because screen y grows downward.
        return x / depth to -(ry * cosP + rz * sinP) / depth
    }

    /**
     * Placeholders replaced in init; init must stay below these initializers, which run in textual
     * order and would otherwise reset the fitted values.
     */
    private var focal = 1.0f
    private var cx = width / 2f
    private var cy = 0f

    init {
        val hw = CupPongConfig.TABLE_HALF_WIDTH
        val len = CupPongConfig.TABLE_LENGTH
        val corners = listOf(
            -hw to 0f, hw to 0f, -hw to len, hw to len,
        ).map { (x, z) -> projectRaw(x, 0f, z) }
        // A flat rectangle's projection is bounded by its corners, so four points give the table's
        // extent.
        val minX = corners.minOf { it.first }
        val maxX = corners.maxOf { it.first }
        val minY = corners.minOf { it.second }
        val maxY = corners.maxOf { it.second }
        // The smaller scale wins, so the table fits 96% of the width and 66% of the height.
        focal = min(
            width * 0.96f / (maxX - minX),
            height * 0.66f / (maxY - minY),
        )
        cx = width / 2f - focal * (minX + maxX) / 2f
        cy = height * 0.60f - focal * (minY + maxY) / 2f
    }

    fun project(x: Float, y: Float, z: Float): Pair<Float, Float> {
        val (px, py) = projectRaw(x, y, z)
        return cx + focal * px to cy + focal * py
    }

    /** On-screen pixels per world unit at depth [z]; [y] is the world
     *  height the unit is measured at. */
    fun scaleAt(z: Float, y: Float = 0f): Float {
        val depth = -(y - camY) * sinP + (z + camZ) * cosP
        return focal / depth
    }

    /** Maps the screen point ([sx],[sy]) back to world (x, z) on the
     *  plane at height [y]. */
    fun unproject(sx: Float, sy: Float, y: Float): Pair<Float, Float> {
        val px = (sx - cx) / focal
        val py = (sy - cy) / focal
        val ry = -(y - camY)
        // Inverts the vertical projection with height held fixed; undefined where the denominator
        // is zero, the horizon.
        val rz = ry * (cosP - py * sinP) / (py * cosP + sinP)
        // Here ry is camY - y, so the bracket equals depth from projectRaw.
        return px * (ry * sinP + rz * cosP) to rz - camZ
    }
}
