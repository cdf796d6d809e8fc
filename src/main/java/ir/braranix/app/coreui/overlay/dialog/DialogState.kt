/*
 * Immutable dialog snapshot, whose all-default instance means no dialog is shown and is what
 * dismiss resets to.
 */
package ir.braranix.app.coreui.overlay.dialog

import androidx.compose.runtime.Composable

data class DialogState(
    val isVisible: Boolean = false,
    val content: (@Composable () -> Unit)? = null,
    val dismissOnBackPress: Boolean = true,
    val dismissOnClickOutside: Boolean = true,
    val onDismissRequest: (() -> Unit)? = null,
    val tag: String? = null
)
