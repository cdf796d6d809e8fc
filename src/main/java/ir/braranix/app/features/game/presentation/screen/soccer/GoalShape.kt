package ir.braranix.app.features.game.presentation.screen.soccer

import androidx.compose.ui.geometry.Offset

/**
 * Immutable goal geometry: four screen offsets plus three floats, including a sign and lift.
 */
internal class GoalShape(
    val fl: Offset,
    val fr: Offset,
    val bl: Offset,
    val br: Offset,
    val sign: Float,
    val lineY: Float,
    val lift: Float,
)
