/*
 * Shows a fixed confirmation snackbar; the call suspends until the snackbar is dismissed.
 */
package ir.braranix.app.features.players.presentation.screen.playerProfile

import androidx.compose.material3.SnackbarHostState

internal suspend fun showCopiedMessage(snackbarHostState: SnackbarHostState) {
    snackbarHostState.showSnackbar("کپی شد")
}
