package ir.braranix.app.features.game.presentation.screen.cuppong

import androidx.compose.runtime.State

/** Match result sting once there's a winner. */
private fun cupPongResultEffect(playWin: () -> Unit, playLose: () -> Unit, ui: State<CupPongUiState>) {
    // Winner index 0 plays the win sting; any other index plays lose.
    ui.value.winner?.let { if (it == 0) playWin() else playLose() }
}
