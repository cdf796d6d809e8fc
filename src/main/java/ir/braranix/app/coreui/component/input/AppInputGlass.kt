/*
 * Gives input fields the app's glass look. It takes the nearest backdrop that a composition local
 * provides and makes sure the tint is visible. It then stacks the glass effect and a 1 dp outline,
 * both using the same shape.
 */
package ir.braranix.app.coreui.component.input

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.dp

import com.kyant.backdrop.Backdrop

import ir.braranix.app.coreui.designsystem.glass.AppGlassStyle
import ir.braranix.app.coreui.designsystem.glass.LocalAppGlassBackdrop
import ir.braranix.app.coreui.designsystem.glass.LocalFloatingControlBackdrop
import ir.braranix.app.coreui.designsystem.glass.appGlass
import ir.braranix.app.coreui.designsystem.glass.appGlassBorder

/**
 * Defaults to null, so inputs fall back to the other backdrops unless a caller provides one here.
 */
val LocalAppInputBackdrop = compositionLocalOf<Backdrop?> { null }

@Composable
fun Modifier.appInputGlass(
    shape: Shape = AppInputDefaults.shape,
    color: Color = MaterialTheme.colorScheme.surface,
): Modifier {
    // The input-specific backdrop wins first, then the floating-control backdrop, then the
    // app-wide one.
    val backdrop = LocalAppInputBackdrop.current
        ?: LocalFloatingControlBackdrop.current
        ?: LocalAppGlassBackdrop.current
    // A fully transparent color such as Color.Transparent (alpha 0) is swapped for the theme
    // surface color, so the glass always gets a tint.
    val glassColor = color.takeIf { it.alpha > 0f } ?: MaterialTheme.colorScheme.surface

    return this
        .appGlass(
            backdrop = backdrop,
            shape = shape,
            color = glassColor,
            style = AppGlassStyle.Input,
        )
        .appGlassBorder(
            width = 1.dp,
            color = MaterialTheme.colorScheme.outlineVariant,
            shape = shape,
        )
}
