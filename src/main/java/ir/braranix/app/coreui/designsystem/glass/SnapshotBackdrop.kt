package ir.braranix.app.coreui.designsystem.glass

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.unit.Density
import com.kyant.backdrop.Backdrop

/**
 * A [Backdrop] that draws a fixed snapshot [bitmap] instead of live content, so glass surfaces can
 * sample a screenshot when there is no live backdrop available.
 */
internal class SnapshotBackdrop(
    val bitmap: ImageBitmap,
    val origin: Offset,
) : Backdrop {
    /**
     * Drawing depends on where the element sits on screen, so the backdrop is marked as needing
     * its coordinates.
     */
    override val isCoordinatesDependent: Boolean = true

    override fun DrawScope.drawBackdrop(
        density: Density,
        coordinates: LayoutCoordinates?,
        layerBlock: (GraphicsLayerScope.() -> Unit)?,
    ) {
        if (coordinates == null || !coordinates.isAttached) return
        // Clamped to one pixel so a zero-sized element does not divide by zero below.
        val width = coordinates.size.width.toFloat().coerceAtLeast(1f)
        val height = coordinates.size.height.toFloat().coerceAtLeast(1f)
        // The local-space axes expressed in overlay screen pixels.
        val screenOrigin = coordinates.localToScreen(Offset.Zero)
        // Screen step per local pixel: an unrotated, unscaled element gives axisX = (1, 0) and
        // axisY = (0, 1).
        val axisX = (coordinates.localToScreen(Offset(width, 0f)) - screenOrigin) / width
        val axisY = (coordinates.localToScreen(Offset(0f, height)) - screenOrigin) / height
        // Invert the basis so the glass samples [bitmap] at this element's own screen position;
        // nothing is drawn when no inverse is available.
        val screenToLocal = screenToLocalMatrix(screenOrigin, axisX, axisY, origin) ?: return
        val drawContext = drawContext
        val previousSize = drawContext.size
        // Restored in finally so the transform never leaks into later drawing.
        drawContext.canvas.save()
        try {
            drawContext.transform.transform(screenToLocal)
            drawImage(bitmap)
        } finally {
            drawContext.canvas.restore()
            drawContext.size = previousSize
        }
    }
}
