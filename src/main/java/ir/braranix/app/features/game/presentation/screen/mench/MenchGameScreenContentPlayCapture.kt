/*
 * Gives feedback for a capture in the current UI state: it always plays the capture sound, and it
 * also vibrates when a captured piece belongs to the local player.
 */
package ir.braranix.app.features.game.presentation.screen.mench

import androidx.compose.runtime.State
import ir.braranix.app.coreui.haptics.VibrationPatterns
import ir.braranix.app.coreui.haptics.Vibrator

internal class MenchGameScreenContentPlayCapture(
    private val playCapture: () -> Unit,
    private val viewModel: MenchGameController,
    private val vibrator: Vibrator,
    private val ui: State<MenchUiState>,
) {
    operator fun invoke() {
        // A captureId of zero is treated as no capture, so neither the sound nor the vibration
        // fires.
        if (ui.value.captureId != 0) {
            playCapture()
            // Only vibrate when one of the captured pieces belongs to this player.
            if (viewModel.selfId in ui.value.capturedOwnerIds) {
                vibrator.vibrate(VibrationPatterns.PieceCaptured)
            }
        }
    }
}
