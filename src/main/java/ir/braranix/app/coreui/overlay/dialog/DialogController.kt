/*
 * Contract for showing one dialog at a time, which observers follow through a StateFlow of
 * DialogState.
 */
package ir.braranix.app.coreui.overlay.dialog

import androidx.compose.runtime.Composable
import kotlinx.coroutines.flow.StateFlow

interface DialogController {
    val state: StateFlow<DialogState>
    /**
     * By default a dialog can be dismissed by back press or an outside click.
     */
    fun show(
        dismissOnBackPress: Boolean = true,
        dismissOnClickOutside: Boolean = true,
        tag: String? = null,
        onDismissRequest: (() -> Unit)? = null,
        content: @Composable () -> Unit
    )

    fun dismiss()
}
