/*
 * Builds glass-style borders by turning a single color into a four-stop linear gradient. Every
 * stroke and modifier entry point goes through asGlassBorder or the color overload, so solid
 * colors get the gradient and other brushes pass through unchanged.
 */
package ir.braranix.app.coreui.designsystem.glass

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.border
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.unit.Dp

/**
 * For a color with alpha 0.8, the stops run from 65% toward white at alpha 0.8, then to alpha
 * 0.44, then to the plain color, then to 35% toward white.
 */
fun appGlassBorderStroke(width: Dp, color: Color): BorderStroke =
    BorderStroke(
        width,
        Brush.linearGradient(
            0.00f to lerp(color, Color.White.copy(alpha = color.alpha), 0.65f),
            0.35f to color.copy(alpha = color.alpha * 0.55f),
            0.65f to color,
            1.00f to lerp(color, Color.White.copy(alpha = color.alpha), 0.35f),
        ),
    )

fun appGlassBorderStroke(width: Dp, brush: Brush): BorderStroke =
    BorderStroke(width, brush).asGlassBorder()

/**
 * Only a SolidColor brush is restyled. Gradients and other brushes come back as the same stroke.
 */
fun BorderStroke.asGlassBorder(): BorderStroke {
    val color = (brush as? SolidColor)?.value ?: return this
    return appGlassBorderStroke(width, color)
}

fun Modifier.appGlassBorder(border: BorderStroke, shape: Shape = RectangleShape): Modifier =
    border(border.asGlassBorder(), shape)

fun Modifier.appGlassBorder(width: Dp, color: Color, shape: Shape = RectangleShape): Modifier =
    border(appGlassBorderStroke(width, color), shape)

fun Modifier.appGlassBorder(width: Dp, brush: Brush, shape: Shape = RectangleShape): Modifier =
    appGlassBorder(BorderStroke(width, brush), shape)
