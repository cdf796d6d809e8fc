package ir.braranix.app.features.game.presentation.screen.othello

import androidx.compose.runtime.State

/**
 * Plays the step sound once the board holds more than the four opening pieces.
 */
internal suspend fun playStepWhenStarted(playStep: () -> Unit, ui: State<OthelloUiState>) {
    // Four pieces is only the opening setup, so no step sound.
    if (ui.value.gameState.pieces.size > 4) playStep()
}
