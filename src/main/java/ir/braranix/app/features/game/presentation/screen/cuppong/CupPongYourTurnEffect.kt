package ir.braranix.app.features.game.presentation.screen.cuppong

import androidx.compose.runtime.State

/** Cue "your turn" whenever control returns to you mid-game. */
private fun cupPongYourTurnEffect(playYourTurn: () -> Unit, ui: State<CupPongUiState>) {
    // A positive throw sum skips the cue before anyone has thrown.
    if (ui.value.turn == 0 && ui.value.winner == null && ui.value.throws.sum() > 0) {
        playYourTurn()
    }
}
