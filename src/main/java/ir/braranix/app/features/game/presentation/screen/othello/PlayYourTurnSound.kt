package ir.braranix.app.features.game.presentation.screen.othello

import androidx.compose.runtime.State

/**
 * Plays the your-turn sound when an unfinished game turns to us, skipping the first turn.
 */
internal suspend fun playYourTurnSound(
    vm: OthelloGameController,
    playYourTurn: () -> Unit,
    ui: State<OthelloUiState>,
) {
    // Turn number must exceed 1, so turn 1 plays no sound even when ours.
    if (!ui.value.finished
        && ui.value.gameState.turn.currentPlayerId == vm.selfId
        && ui.value.gameState.turn.number > 1
    ) {
        playYourTurn()
    }
}
