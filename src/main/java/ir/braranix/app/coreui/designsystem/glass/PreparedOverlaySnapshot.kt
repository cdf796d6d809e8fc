package ir.braranix.app.coreui.designsystem.glass

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.ImageBitmap
import com.kyant.backdrop.Backdrop

/**
 * A bitmap snapshot of the content behind an overlay, together with a [SnapshotBackdrop] that lets
 * the overlay's glass surfaces sample it.
 */
internal class PreparedOverlaySnapshot(
    val bitmap: ImageBitmap?,
    /**
     * Top-left of [bitmap] in the host-screen coordinate space *in pixels*, so the backdrop is
     * positioned at its original location behind the overlay.
     */
    val origin: Offset = Offset.Zero,
) {
    /** One backdrop per snapshot, or null when there is no [bitmap]. */
    val backdrop: Backdrop? = bitmap?.let { SnapshotBackdrop(it, origin) }
}
