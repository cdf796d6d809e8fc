package ir.braranix.app.features.game.presentation

import androidx.compose.ui.geometry.Offset

/**
 * Tracks recent drag positions and computes exit velocity (px/sec) at release.
 *
 * Velocity = the fastest *pixel speed* over any in-window interval — NOT the
 * net displacement divided by a fixed horizon. Consequences:
 *  - A slow drag that finishes with a fast little "snap" does NOT read as a
 *    flick: that interval barely moves, so its per-interval speed is low.
 *  - A genuine fast flick does read as a flick even if the end point lands nearby,
 *    because at least one short interval inside the gesture is extremely fast.
 */
class FlickTracker {
    /**
     * Parallel lists: index i in times pairs with index i in points.
     */
    private val times = ArrayList<Long>()
    private val points = ArrayList<Offset>()

    fun add(timeMs: Long, position: Offset) {
        times.add(timeMs)
        points.add(position)
    }

    fun velocity(): Offset {
        if (times.size < 2) return Offset.Zero
        val now = times.last()
        var best = Offset.Zero
        var bestSpeedSq = 0f
        for (i in times.indices) {
            // Only the start sample must be within 150 ms of the last one.
            if (now - times[i] > WINDOW_MS) continue
            for (j in i + 1 until times.size) {
                val dt = (times[j] - times[i]).toFloat()
                // Spans under 24 ms are skipped so jitter between close samples cannot inflate
                // speed.
                if (dt < MIN_SPAN_MS) continue
                // For example, 30 px over 25 ms gives 30 * (1000 / 25) = 1200 px/sec.
                val v = (points[j] - points[i]) * (1000f / dt)
                val speedSq = v.x * v.x + v.y * v.y
                if (speedSq > bestSpeedSq) {
                    bestSpeedSq = speedSq
                    best = v
                }
            }
        }
        return best
    }

    /**
     * Velocity (px/sec) of the most recent motion. Measured over a short look-back
     * so a mid-drag reversal is captured.
     */
    fun releaseDirection(): Offset {
        if (times.size < 2) return Offset.Zero
        val now = times.last()
        var idx = times.lastIndex
        while (idx > 0 && now - times[idx - 1] <= DIRECTION_WINDOW_MS) idx--
        if (idx == times.lastIndex) idx = times.lastIndex - 1
        val dt = (now - times[idx]).toFloat()
        // Equal timestamps would divide by zero.
        if (dt <= 0f) return Offset.Zero
        return (points.last() - points[idx]) * (1000f / dt)
    }

    private companion object {
        const val WINDOW_MS = 150L
        const val MIN_SPAN_MS = 24f
        const val DIRECTION_WINDOW_MS = 60L
    }
}
