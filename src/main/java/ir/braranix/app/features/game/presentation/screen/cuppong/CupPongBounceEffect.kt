package ir.braranix.app.features.game.presentation.screen.cuppong

import androidx.compose.runtime.State

/** Bounce sound whenever the ball has bounced. */
private fun cupPongBounceEffect(playBounce: () -> Unit, ui: State<CupPongUiState>) {
    // Plays on every call while bounceCount stays positive, not just on change.
    if (ui.value.bounceCount > 0) playBounce()
}
