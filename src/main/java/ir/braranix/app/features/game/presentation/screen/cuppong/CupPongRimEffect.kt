package ir.braranix.app.features.game.presentation.screen.cuppong

import androidx.compose.runtime.State

/** Rim sound once the ball has hit a cup. */
private fun cupPongRimEffect(playRim: () -> Unit, ui: State<CupPongUiState>) {
    // Plays on every call while cupHitCount stays positive, not just on change.
    if (ui.value.cupHitCount > 0) playRim()
}
