/*
 * Contract for a single bottom sheet: show publishes its content and dismissal options through
 * state, and dismiss hides it again.
 */
package ir.braranix.app.coreui.overlay.bottomsheet

import androidx.compose.runtime.Composable
import kotlinx.coroutines.flow.StateFlow

interface BottomSheetController {
    val state: StateFlow<BottomSheetState>

    fun show(
        dismissOnBackPress: Boolean = true,
        dismissOnClickOutside: Boolean = true,
        tag: String? = null,
        onDismissRequest: (() -> Unit)? = null,
        content: @Composable () -> Unit,
    )

    fun dismiss()
}
