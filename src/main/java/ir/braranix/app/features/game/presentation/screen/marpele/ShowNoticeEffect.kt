package ir.braranix.app.features.game.presentation.screen.marpele

import androidx.compose.runtime.State
import ir.braranix.app.coreui.overlay.notification.NotificationController

/** Shows the current notice, if there is one. */
private suspend fun showNoticeEffect(
    uiState: State<MarPeleUiState>,
    notifications: NotificationController,
) {
    // A null notice shows nothing, and the controller is never called then.
    uiState.value.notice?.let { notifications.show(it) }
}
