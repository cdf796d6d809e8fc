/*
 * Announces the local player's turn with a sound and vibration while the game is still running.
 */
package ir.braranix.app.features.game.presentation.screen.marpele

import ir.braranix.app.coreui.haptics.VibrationPatterns
import ir.braranix.app.coreui.haptics.Vibrator
import ir.braranix.app.shared.engine.state.GameState

private suspend fun yourTurnFeedback(
    finished: Boolean,
    currentId: String?,
    viewModel: MarPeleGameController,
    gameState: GameState,
    playYourTurn: () -> Unit,
    vibrator: Vibrator,
) {
        // Turn number must exceed 1, so the very first turn gets no announcement.
        if (!finished && currentId == viewModel.selfId && gameState.turn.number > 1) {
            playYourTurn()
            vibrator.vibrate(VibrationPatterns.YourTurn)
        }
}
