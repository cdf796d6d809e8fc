/*
 * Holds one notification in a state flow: each show call replaces what is shown, and dismiss
 * resets it to the hidden default.
 */
package ir.braranix.app.coreui.overlay.notification

import androidx.compose.material3.SnackbarDuration
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class NotificationControllerImpl : NotificationController {
    /**
     * Starts hidden, because the default NotificationState has isVisible false and no message.
     */
    private val _state: MutableStateFlow<NotificationState> = MutableStateFlow(NotificationState())
    override val state: StateFlow<NotificationState> = _state.asStateFlow()
    override fun show(
        message: String,
        actionLabel: String?,
        withDismissAction: Boolean,
        duration: SnackbarDuration,
        tag: String?,
        title: String?,
        onAction: (() -> Unit)?
    ) {
        // A second show before dismiss overwrites the first, including its onAction.
        _state.value = NotificationState(isVisible = true, message = message, actionLabel = actionLabel, withDismissAction = withDismissAction, duration = duration, tag = tag, title = title, onAction = onAction)
    }
    override fun dismiss() {
        // The defaults clear every field, so the stored onAction is dropped as well.
        _state.value = NotificationState()
    }
}
