/*
 * Shows the game view's status message through the notification controller, doing nothing when it
 * is null.
 */
package ir.braranix.app.features.game.presentation.screen.razjangal

import ir.braranix.app.coreui.overlay.notification.NotificationController

private suspend fun showStatusMessage(
    state: GameView,
    notifications: NotificationController,
) {
    state.statusMessage?.let { notifications.show(it) }
}
