package ir.braranix.app.features.game.presentation.screen.cuppong

import androidx.compose.runtime.State

/** Pop + swish whenever a cup has been popped. */
private fun cupPongHitEffect(playHit: () -> Unit, playSwish: () -> Unit, ui: State<CupPongUiState>) {
    // Any popped cup plays both sounds on each call, hit before swish.
    if (ui.value.popped.isNotEmpty()) {
        playHit()
        playSwish()
    }
}
