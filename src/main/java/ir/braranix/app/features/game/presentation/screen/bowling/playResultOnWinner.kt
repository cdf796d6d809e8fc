/*
 * Plays the win sound when winner is 0, the lose sound for any other winner value, and nothing
 * while winner is null.
 */
package ir.braranix.app.features.game.presentation.screen.bowling

import androidx.compose.runtime.State

private fun playResultOnWinner(
    playWin: () -> Unit,
    playLose: () -> Unit,
    ui: State<BowlingUiState>,
) {
    ui.value.winner?.let { if (it == 0) playWin() else playLose() }
}
