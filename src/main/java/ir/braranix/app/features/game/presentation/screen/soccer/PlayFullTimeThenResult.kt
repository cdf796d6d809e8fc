package ir.braranix.app.features.game.presentation.screen.soccer

import androidx.compose.runtime.State
import kotlinx.coroutines.delay

/**
 * Two-beat game-ending sequence: the full-time sound first, then a short delay, then the
 * win sound if team 0 won, otherwise the lose sound.
 */
internal suspend fun playFullTimeThenResult(
    playFullTime: () -> Unit,
    playWin: () -> Unit,
    playLose: () -> Unit,
    uiState: State<SoccerUiState>
) {
    if (uiState.value.winner != null) {
        playFullTime()
        delay(2400L)
        // winner is read again after the 2.4 s pause; anything but 0, even null, plays lose.
        val winner = uiState.value.winner
        if (winner == 0) playWin() else playLose()
    }
}
