/*
 * Shows the notice held in the current UI state through the notification controller; when the
 * notice is null, nothing is shown.
 */
package ir.braranix.app.features.game.presentation.screen.mench

import androidx.compose.runtime.State
import ir.braranix.app.coreui.overlay.notification.NotificationController

internal class MenchGameScreenContentNotice(
    private val ui: State<MenchUiState>,
    private val notifications: NotificationController,
) {
    operator fun invoke() {
        // The state is read at call time, so the notice shown is whichever one is current when
        // this runs.
        ui.value
            .notice?.let(notifications::show)
    }
}
