/*
 * Gives end-of-game feedback once the game is finished: the win sound and the victory vibration
 * when the local player ranks first, and otherwise only the lose sound.
 */
package ir.braranix.app.features.game.presentation.screen.mench

import ir.braranix.app.coreui.haptics.VibrationPatterns
import ir.braranix.app.coreui.haptics.Vibrator

internal class MenchGameScreenContentPlayResult(
    private val finished: Boolean,
    private val viewModel: MenchGameController,
    private val playWin: () -> Unit,
    private val vibrator: Vibrator,
    private val playLose: () -> Unit,
) {
    operator fun invoke() {
        if (finished) {
            // Only first place counts as a win; any lower rank plays the lose sound with no
            // vibration.
            if (viewModel.ranking().firstOrNull() == viewModel.selfId) {
                playWin()
                vibrator.vibrate(VibrationPatterns.Victory)
            } else {
                playLose()
            }
        }
    }
}
