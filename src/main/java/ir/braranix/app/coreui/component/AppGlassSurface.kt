/*
 * Provides the card-like glass panel and the shared appGlassOrSurface modifier that it and the
 * bottom bar use. The panel clips to the theme's large shape, paints glass or a flat surface
 * through appGlassOrSurface, and draws a 1dp outline border along the same shape.
 */
package ir.braranix.app.coreui.component

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.dp
import ir.braranix.app.coreui.designsystem.glass.AppGlassComponent
import ir.braranix.app.coreui.designsystem.glass.AppGlassStyle
import ir.braranix.app.coreui.designsystem.glass.LocalAppGlassBackdrop
import ir.braranix.app.coreui.designsystem.glass.appGlass
import ir.braranix.app.coreui.theme.AppColors

/**
 * A card-like panel: glass over the backdrop an ancestor provides, or a plain surface colour
 * when there is none. The content is centred; it sets its own padding.
 */
@Composable
fun AppGlassSurface(
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit,
) {
    val shape = MaterialTheme.shapes.large
    // The border follows the fill in the chain, so it is drawn over the glass; the style here asks
    // for a live backdrop with the Cards component.
    Box(
        modifier = modifier
            .clip(shape)
            .appGlassOrSurface(shape, AppColors.surface, AppGlassStyle(liveBackdrop = true, component = AppGlassComponent.Cards))
            .border(1.dp, AppColors.outline, shape),
        contentAlignment = Alignment.Center,
    ) {
        content()
    }
}

/**
 * Glass in [style] when an ancestor provides a backdrop, else a plain [color] fill.
 */
@Composable
internal fun Modifier.appGlassOrSurface(shape: Shape, color: Color, style: AppGlassStyle): Modifier {
    // The choice is made per composition from LocalAppGlassBackdrop, so the same component looks
    // different under and outside a backdrop provider.
    val backdrop = LocalAppGlassBackdrop.current
    return if (backdrop != null) {
        appGlass(backdrop = backdrop, shape = shape, color = color, style = style)
    } else {
        // background takes the shape, so the flat fill stays inside it even without a clip before
        // it.
        background(color, shape)
    }
}
