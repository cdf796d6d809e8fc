/*
 * Passes every argument straight to the Material 3 Surface and changes only the default colour, to
 * AppColors.surface. contentColor is derived from the colour actually passed. If that colour is
 * not one of the theme's container colours, contentColorFor falls back to the current
 * LocalContentColor.
 */
package ir.braranix.app.coreui.component.surface

import androidx.compose.foundation.BorderStroke
import androidx.compose.material3.Surface
import androidx.compose.material3.contentColorFor
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import ir.braranix.app.coreui.theme.AppColors

/**
 * The app's plain surface: a material surface that defaults to the app's surface colour.
 */
@Composable
fun AppSurface(
    modifier: Modifier = Modifier,
    shape: Shape = RectangleShape,
    color: Color = AppColors.surface,
    contentColor: Color = contentColorFor(color),
    tonalElevation: Dp = 0.dp,
    shadowElevation: Dp = 0.dp,
    border: BorderStroke? = null,
    content: @Composable () -> Unit,
) {
    // Both elevations default to 0.dp, so no tonal tint or shadow appears unless a caller asks for
    // one.
    Surface(
        modifier = modifier,
        shape = shape,
        color = color,
        contentColor = contentColor,
        tonalElevation = tonalElevation,
        shadowElevation = shadowElevation,
        border = border,
        content = content,
    )
}
