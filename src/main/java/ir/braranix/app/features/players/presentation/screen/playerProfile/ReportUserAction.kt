/*
 * Reports the viewed player and then always shows exactly one snackbar, whether the call fails or
 * succeeds.
 */
package ir.braranix.app.features.players.presentation.screen.playerProfile

import androidx.compose.material3.SnackbarHostState

import ir.braranix.app.features.safety.application.ReportUserUseCase
import ir.braranix.app.features.safety.application.failureMessage
import ir.braranix.app.shared.safety.ReportReason

/** Sends a safety report and shows the outcome in a snackbar. */
internal suspend fun reportUserAction(
    snackbarHostState: SnackbarHostState,
    reportUser: ReportUserUseCase,
    args: PlayerProfileScreen,
    reason: ReportReason,
    details: String?,
) {
    val result = reportUser.execute(args.playerId, reason, details)
    // When failureMessage gives null, the elvis falls back to the fixed confirmation text, so a
    // failure message replaces it only on error.
    val message = result.failureMessage() ?: "گزارش ثبت شد. ممنون!"
    snackbarHostState.showSnackbar(message)
}
