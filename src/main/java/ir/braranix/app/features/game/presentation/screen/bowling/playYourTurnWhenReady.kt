package ir.braranix.app.features.game.presentation.screen.bowling

import androidx.compose.runtime.State

private fun playYourTurnWhenReady(
    playYourTurn: () -> Unit,
    ui: State<BowlingUiState>,
) {
    // Skip the very start of the game, before the opponent has rolled at all
    if (
        ui.value.turn == 0 &&
        ui.value.winner == null &&
        ui.value.rollInFrame == 0 &&
        (ui.value.frame > 0 || !ui.value.rolls[1].isEmpty())
    ) {
        // Reached only on turn 0 with no winner, at a frame's first roll. Needs at least two roll
        // lists.
        playYourTurn()
    }
}
