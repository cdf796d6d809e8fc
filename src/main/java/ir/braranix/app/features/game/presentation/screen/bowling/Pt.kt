package ir.braranix.app.features.game.presentation.screen.bowling

import androidx.compose.ui.geometry.Offset

/** A projected point in screen space plus its perspective scale. */
class Pt(
    val x: Float,
    val y: Float,
    val scale: Float,
) {
    /**
     * Lets drawing calls that take an Offset use it; scale is dropped.
     */
    val offset: Offset get() = Offset(x, y)
}
