/*
 * Plays a ladder sound for an upward jump and a snake sound for a downward one.
 */
package ir.braranix.app.features.game.presentation.screen.marpele

import androidx.compose.runtime.State
import ir.braranix.app.coreui.haptics.VibrationPatterns
import ir.braranix.app.coreui.haptics.Vibrator

private suspend fun jumpFeedback(
    uiState: State<MarPeleUiState>,
    playLadder: () -> Unit,
    playSnake: () -> Unit,
    viewModel: MarPeleGameController,
    vibrator: Vibrator,
) {
        // A zero jumpId is skipped, so nothing plays.
        if (uiState.value.jumpId != 0) {
            (if (uiState.value.jumpUp) playLadder else playSnake)()
            // Only a downward jump by the local player also vibrates.
            if (!uiState.value.jumpUp && uiState.value.jumperId == viewModel.selfId) {
                vibrator.vibrate(VibrationPatterns.PieceCaptured)
            }
        }
}
