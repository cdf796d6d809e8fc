/*
 * Thin glass-named wrappers that pass a solid color or a brush, with shape and alpha, straight to
 * Compose's background modifier. The shape defaults to a rectangle.
 */
package ir.braranix.app.coreui.designsystem.glass

import androidx.compose.foundation.background
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.Shape

fun Modifier.appGlassBackground(color: Color, shape: Shape = RectangleShape): Modifier =
    background(color, shape)

fun Modifier.appGlassBackground(
    brush: Brush,
    shape: Shape = RectangleShape,
    alpha: Float = 1f,
): Modifier = background(brush, shape, alpha)
