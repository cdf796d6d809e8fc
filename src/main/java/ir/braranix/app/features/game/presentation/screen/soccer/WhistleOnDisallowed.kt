package ir.braranix.app.features.game.presentation.screen.soccer

import androidx.compose.runtime.State

/**
 * Plays the whistle once at least one goal has been disallowed.
 */
internal suspend fun whistleOnDisallowed(playWhistle: () -> Unit, uiState: State<SoccerUiState>) {
    // Only a positive disallowedCount plays the whistle; zero plays nothing.
    if (uiState.value.disallowedCount > 0) {
        playWhistle()
    }
}
