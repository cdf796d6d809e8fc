/*
 * Wraps another Backdrop so that it draws at half scale. The canvas is scaled by 0.5 from its
 * top-left corner, and the draw size is doubled while the wrapped source draws. Both are then put
 * back, even if drawing throws.
 */
package ir.braranix.app.coreui.designsystem.glass

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.unit.Density
import com.kyant.backdrop.Backdrop

/**
 * Renders [source] into a half-scale layer, then lets the upscaling layer
 * placement in [AppTopBarGlassBackground] present it as a full-size backdrop texture.
 */
internal class DownsampledTopBarBackdrop(
    private val source: Backdrop,
) : Backdrop {
    /**
     * Reports the same coordinate dependence as the wrapped source.
     */
    override val isCoordinatesDependent: Boolean = source.isCoordinatesDependent

    override fun DrawScope.drawBackdrop(
        density: Density,
        coordinates: LayoutCoordinates?,
        layerBlock: (GraphicsLayerScope.() -> Unit)?,
    ) {
        val drawContext = drawContext
        val fullSize = drawContext.size
        drawContext.canvas.save()
        try {
            drawContext.transform.scale(
                0.5f,
                0.5f,
                Offset.Zero,
            )
            val scaledSize = drawContext.size
            // Dividing by 0.5 doubles the size, so 200x100 becomes 400x200. Under the 0.5 canvas
            // scale, the source then spans the pixels of the undoubled size.
            drawContext.size = scaledSize / 0.5f
            try {
                source.run { drawBackdrop(density, coordinates, layerBlock) }
            } finally {
                drawContext.size = scaledSize
            }
        } finally {
            // Undoes the scale transform first, then resets the size to its value on entry.
            drawContext.canvas.restore()
            drawContext.size = fullSize
        }
    }
}
