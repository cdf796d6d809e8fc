package ir.braranix.app.features.game.presentation.screen.othello

import androidx.compose.runtime.State

/**
 * When the game is finished, plays the win sound if we rank first without a draw,
 * otherwise the lose sound.
 */
internal suspend fun playEndSound(
    vm: OthelloGameController,
    playWin: () -> Unit,
    playLose: () -> Unit,
    ui: State<OthelloUiState>,
) {
    if (ui.value.finished) {
        // A draw always plays the lose sound; first() throws if the ranking is empty.
        if (!vm.isDraw() && vm.ranking().first() == vm.selfId) playWin() else playLose()
    }
}
