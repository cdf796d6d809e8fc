/*
 * Picks the win or lose sound from the winner; no sound while no winner is set.
 */
package ir.braranix.app.features.game.presentation.screen.basketball

import androidx.compose.runtime.State

/**
 * Winner 0 is the local player.
 */
internal suspend fun playWinOrLose(
    playWin: () -> Unit,
    playLose: () -> Unit,
    ui: State<BasketballUiState>,
) {
    ui.value.winner?.let { w ->
        if (w == 0) playWin() else playLose()
    }
}
