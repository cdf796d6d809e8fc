/*
 * Wraps a backdrop layer so dialogs can take a bitmap snapshot of it, while counting how many
 * snapshots are still running.
 */
package ir.braranix.app.coreui.designsystem.glass

import androidx.compose.runtime.Stable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.ImageBitmap
import com.kyant.backdrop.backdrops.LayerBackdrop
import java.util.concurrent.CancellationException

@Stable
class AppDialogBackdropSource(
    val layer: LayerBackdrop,
) {
    /**
     * Observable Compose state that stays Offset.Unspecified until a caller assigns a position.
     */
    var screenPosition by mutableStateOf(Offset.Unspecified)

    /**
     * Only snapshot changes this count. It goes up on entry and back down in finally.
     */
    var captureRequests by mutableIntStateOf(0)
        private set

    suspend fun snapshot(): ImageBitmap? {
        captureRequests += 1
        return try {
            // Wait two frames before capturing the layer.
            withFrameNanos {}
            withFrameNanos {}
            val capturedLayer = layer.graphicsLayer
            // An empty layer yields null instead of a zero-sized bitmap.
            if (capturedLayer.size.width <= 0 || capturedLayer.size.height <= 0) {
                null
            } else {
                capturedLayer.toImageBitmap()
            }
        } catch (error: CancellationException) {
            // Cancellation is rethrown so the coroutine stops instead of getting null. The finally
            // block still lowers the count.
            throw error
        } catch (_: Exception) {
            null
        } finally {
            captureRequests -= 1
        }
    }
}
