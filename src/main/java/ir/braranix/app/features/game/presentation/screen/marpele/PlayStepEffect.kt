package ir.braranix.app.features.game.presentation.screen.marpele

import androidx.compose.runtime.State

/** Plays the step sound once a step has happened. */
private suspend fun playStepEffect(
    uiState: State<MarPeleUiState>,
    playStep: () -> Unit,
) {
    // A stepId of 0 plays nothing; any other value plays once.
    if (uiState.value.stepId != 0) playStep()
}
