/*
 * Contract for showing or dismissing one notification, whose contents observers read from a state
 * flow.
 */
package ir.braranix.app.coreui.overlay.notification

import androidx.compose.material3.SnackbarDuration
import kotlinx.coroutines.flow.StateFlow

interface NotificationController {
    /**
     * Only message is required; the other options default to absent, off or short.
     */
    fun show(message: String, actionLabel: String? = null, withDismissAction: Boolean = false, duration: SnackbarDuration = SnackbarDuration.Short, tag: String? = null, title: String? = null, onAction: (() -> Unit)? = null)
    val state: StateFlow<NotificationState>
    fun dismiss()
}
