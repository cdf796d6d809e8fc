package ir.braranix.app.coreui.designsystem.glass

import androidx.compose.foundation.layout.Box
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.layout.layout
import androidx.compose.ui.unit.Constraints
import com.kyant.backdrop.Backdrop

/**
 * Must stay 0.5: the rounding in the layout block and the literal 0.5 in DownsampledTopBarBackdrop
 * both assume halving.
 */
private const val TopBarBackdropScale = 0.5f

/**
 * Dedicated glass renderer for the Material TopAppBar container.
 *
 * The top bar samples the backdrop at half resolution, quartering the number
 * of blurred pixels, and scales the result back up to its full size.
 */
@Composable
fun AppTopBarGlassBackground(
    backdrop: Backdrop,
    modifier: Modifier = Modifier,
) {
    val lowCostBackdrop = remember(backdrop) { DownsampledTopBarBackdrop(backdrop) }
    val style = AppGlassStyle.TopBar
    // Blur radii shrink with the layer, so after the 2x upscale the blur spans the same width as
    // at full size.
    val lowCostStyle = style.copy(
        blurRadius = style.blurRadius * TopBarBackdropScale,
        balancedBlurRadius = style.balancedBlurRadius * TopBarBackdropScale,
    )

    Box(
        modifier = modifier
            // The backdrop layer is intentionally half resolution. Clipping keeps
            // its upscaled scratch buffer from slightly bleeding outside the
            // TopAppBar chrome into status or content areas.
            .clipToBounds()
            .layout { measurable, constraints ->
                val fullWidth = constraints.maxWidth
                val fullHeight = constraints.maxHeight
                // Rounds up so odd sizes keep their last pixel: 375 px gives 188, and 188 × 2 =
                // 376 covers it. A zero size still measures at 1 px.
                val scaledWidth = ((fullWidth + 1) / 2).coerceAtLeast(1)
                val scaledHeight = ((fullHeight + 1) / 2).coerceAtLeast(1)
                val placeable = measurable.measure(
                    Constraints.fixed(scaledWidth, scaledHeight),
                )
                layout(fullWidth, fullHeight) {
                    // With the origin at top-left, the 2x scale grows right and down from (0, 0),
                    // so the scaled layer lines up with the bar's own bounds.
                    placeable.placeWithLayer(
                        x = 0,
                        y = 0,
                        layerBlock = {
                            transformOrigin = TransformOrigin(0f, 0f)
                            scaleX = 1f / TopBarBackdropScale
                            scaleY = 1f / TopBarBackdropScale
                        },
                    )
                }
            }
            .appGlass(
                backdrop = lowCostBackdrop,
                shape = RectangleShape,
                color = MaterialTheme.colorScheme.surfaceContainerLow,
                style = lowCostStyle,
            ),
    )
}
