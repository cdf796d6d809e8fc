/*
 * Plays the your-turn sound and vibration when the game is not finished and the current player is
 * the local player.
 */
package ir.braranix.app.features.game.presentation.screen.mench

import ir.braranix.app.coreui.haptics.VibrationPatterns
import ir.braranix.app.coreui.haptics.Vibrator
import ir.braranix.app.shared.engine.state.GameState

internal class MenchGameScreenContentPlayYourTurn(
    private val finished: Boolean,
    private val currentId: String,
    private val viewModel: MenchGameController,
    private val gameState: GameState,
    private val playYourTurn: () -> Unit,
    private val vibrator: Vibrator,
) {
    operator fun invoke() {
        // The turn number must be above 1, so the first turn gets no cue: turn 1 stays silent,
        // while turn 2 fires.
        if (!finished && currentId == viewModel.selfId && gameState.turn.number > 1) {
            playYourTurn()
            vibrator.vibrate(VibrationPatterns.YourTurn)
        }
    }
}
