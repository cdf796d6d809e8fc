package ir.braranix.app.features.game.presentation.screen.marpele

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import kotlinx.coroutines.delay

/**
 * Waits for the state's dice hold time, then marks the dice as being at its
 * corner.
 */
private suspend fun diceCornerEffect(
    uiState: State<MarPeleUiState>,
    diceAtCorner: MutableState<Boolean>,
) {
    // Hold time is read once here; zero or negative sets the flag at once.
    delay(uiState.value.diceHoldMs)
    diceAtCorner.value = true
}
