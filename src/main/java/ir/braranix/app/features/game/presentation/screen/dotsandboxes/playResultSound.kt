/*
 * Once the game is finished, plays the win cue when this player ranks first, and otherwise plays
 * the lose cue.
 */
package ir.braranix.app.features.game.presentation.screen.dotsandboxes

import androidx.compose.runtime.State

private suspend fun playResultSound(
    vm: DotsAndBoxesGameController,
    playWin: () -> Unit,
    playLose: () -> Unit,
    ui: State<DotsAndBoxesUiState>,
) {
    if (ui.value.finished) {
        // A draw plays the lose cue; isDraw() is checked first, so ranking() is read only when not
        // drawn and must then be non-empty.
        val won = !vm.isDraw() && vm.ranking().first() == vm.selfId
        if (won) playWin() else playLose()
    }
}
