/*
 * Turns a non-zero capture id in the game view into a capture sound, and adds a vibration when the
 * captured owners include the local player.
 */
package ir.braranix.app.features.game.presentation.screen.razjangal

import androidx.compose.runtime.State

import ir.braranix.app.coreui.haptics.VibrationPatterns
import ir.braranix.app.coreui.haptics.Vibrator

// Announce captures, vibrate when the local player's piece was captured.
internal fun pieceCaptureFeedback(
    state: GameView,
    playPieceCapture: () -> Unit,
    screen: RazJangalGameScreen,
    vibrator: Vibrator,
    uiState: State<RazJangalGameUiState>,
) {
    if (state.pieceCaptureId != 0) {
        playPieceCapture()
        // Captured owners come from the current uiState value, not from the GameView passed in.
        if (uiState.value.capturedOwnerIds.contains(screen.selfUserId)) {
            vibrator.vibrate(VibrationPatterns.PieceCaptured)
        }
    }
}
