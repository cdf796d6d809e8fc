package ir.braranix.app.features.game.presentation.screen.basketball

import androidx.compose.runtime.State

/**
 * Plays the cue when turn 0 (the local player) comes up again in an unfinished game.
 */
internal suspend fun playYourTurnIfReady(
    playYourTurn: () -> Unit,
    ui: State<BasketballUiState>,
) {
    // A turnIndex of 0 plays nothing, and neither does a decided game.
    if (ui.value.turn == 0 && ui.value.winner == null && ui.value.turnIndex > 0) playYourTurn()
}
