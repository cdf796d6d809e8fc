/*
 * Plays the your-turn cue while the game runs and the current turn belongs to this player.
 */
package ir.braranix.app.features.game.presentation.screen.dotsandboxes

import androidx.compose.runtime.State

private suspend fun playYourTurnIfActive(
    vm: DotsAndBoxesGameController,
    playYourTurn: () -> Unit,
    ui: State<DotsAndBoxesUiState>,
) {
    // Turn 1 is skipped, so with you to move nothing plays on turn 1, while turn 2 plays unless
    // finished.
    if (
        !ui.value.finished &&
        ui.value.gameState.turn.currentPlayerId == vm.selfId &&
        ui.value.gameState.turn.number > 1
    ) playYourTurn()
}
