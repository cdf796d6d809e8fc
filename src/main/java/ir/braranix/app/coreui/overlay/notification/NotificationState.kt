/*
 * Immutable snapshot of one notification; its defaults are the hidden state the controller starts
 * from and returns to on dismiss.
 */
package ir.braranix.app.coreui.overlay.notification

import androidx.compose.material3.SnackbarDuration

data class NotificationState(
    val isVisible: Boolean = false,
    val message: String? = null,
    val actionLabel: String? = null,
    val withDismissAction: Boolean = false,
    val duration: SnackbarDuration = SnackbarDuration.Short,
    val tag: String? = null,
    val title: String? = null,
    val onAction: (() -> Unit)? = null
)
