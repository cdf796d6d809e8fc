package ir.braranix.app.shared.engine.games.basketball

/**
 * A launch velocity. The ball starts at (startX, startY, 0).
 */
data class Shot(val vx: Float, val vy: Float, val vz: Float, val startX: Float = 0f, val startY: Float = 1.6f)
