package ir.braranix.app.coreui.overlay.bottomsheet

import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.runtime.Composable

/**
 * Held in an object so the drag handle lambda is created once and shared by every sheet.
 */
@OptIn(ExperimentalMaterial3Api::class)
internal object ComposableSingletonsAppModalBottomSheetKt {
    // Default drag handle shown at the top of the modal bottom sheet
    val defaultDragHandle: @Composable () -> Unit = {
        BottomSheetDefaults.DragHandle()
    }
}
