/*
 * Plays an end-of-game sound only once the UI state is finished. It picks win or lose by comparing
 * the head of the controller's ranking with selfId, and does nothing before the game ends.
 */
package ir.braranix.app.features.game.presentation.screen.explodingkittens

import androidx.compose.runtime.State

internal suspend fun playResultSound(
    vm: ExplodingKittensGameController,
    playWin: () -> Unit,
    playLose: () -> Unit,
    ui: State<EkUiState>
){
    // Only when selfId heads the ranking does the win sound play; otherwise the lose sound plays.
    if (ui.value.finished) (if (vm.ranking().firstOrNull() == vm.selfId) playWin else playLose)()
}
