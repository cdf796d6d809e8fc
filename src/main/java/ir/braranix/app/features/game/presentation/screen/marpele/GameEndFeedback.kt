/*
 * Gives end-of-game feedback once the game is finished: a win sound plus victory vibration, or a
 * lose sound alone.
 */
package ir.braranix.app.features.game.presentation.screen.marpele

import ir.braranix.app.coreui.haptics.VibrationPatterns
import ir.braranix.app.coreui.haptics.Vibrator

private suspend fun gameEndFeedback(
    finished: Boolean,
    viewModel: MarPeleGameController,
    playWin: () -> Unit,
    vibrator: Vibrator,
    playLose: () -> Unit,
) {
        if (finished) {
            // Winning means the local player's id heads the ranking list.
            if (viewModel.ranking().firstOrNull() == viewModel.selfId) {
                playWin()
                vibrator.vibrate(VibrationPatterns.Victory)
            } else {
                playLose()
            }
        }
}
