/*
 * Maps pitch coordinates to screen pixels by scaling and offsetting. Unflipped, y is inverted so
 * pitch y = 0 sits at the bottom. Flipped, x is mirrored and y runs downward.
 */
package ir.braranix.app.features.game.presentation.screen.soccer

import androidx.compose.ui.geometry.Offset
import ir.braranix.app.shared.engine.games.soccer.SoccerConfig

/**
 * Pitch → screen affine metric. [flip] mirrors both axes.
 */
class PitchLayout(
    val left: Float,
    val top: Float,
    val scale: Float,
    val flip: Boolean,
) {
    fun x(wx: Float) = left + (if (flip) SoccerConfig.WIDTH - wx else wx) * scale
    /**
     * Example: scale 10, unflipped, wy = 0 gives top + LENGTH·10, the bottom edge.
     */
    fun y(wy: Float) = top + (if (!flip) SoccerConfig.LENGTH - wy else wy) * scale
    fun at(wx: Float, wy: Float) = Offset(x(wx), y(wy))
    fun len(m: Float) = m * scale
    val width get() = SoccerConfig.WIDTH * scale
    val length get() = SoccerConfig.LENGTH * scale
}
