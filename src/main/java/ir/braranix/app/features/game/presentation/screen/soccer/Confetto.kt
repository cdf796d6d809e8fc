package ir.braranix.app.features.game.presentation.screen.soccer

import androidx.compose.ui.graphics.Color

/**
 * Holds the fixed values of one confetti piece, covering its timing, motion, size and color.
 */
internal class Confetto(
    val x: Float,
    val delay: Float,
    val speed: Float,
    val sway: Float,
    val phase: Float,
    val spin: Float,
    val size: Float,
    val color: Color,
)
