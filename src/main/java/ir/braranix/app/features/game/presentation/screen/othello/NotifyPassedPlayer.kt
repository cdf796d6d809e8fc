package ir.braranix.app.features.game.presentation.screen.othello

import androidx.compose.runtime.State
import ir.braranix.app.coreui.overlay.notification.NotificationController

/** Notifies that a player had no move and their turn was passed. */
internal suspend fun notifyPassedPlayer(
    ui: State<OthelloUiState>,
    notifications: NotificationController,
    vm: OthelloGameController,
) {
    // Shows nothing when no player was passed; the message uses nameOf for the passed player.
    ui.value.passedPlayerId
        ?.let { notifications.show("${vm.nameOf(it)} حرکتی نداشت و نوبتش رد شد") }
}
