package ir.braranix.app.features.game.presentation.screen.mench

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import kotlinx.coroutines.delay

internal class MenchGameScreenContentDiceCorner(
    private val ui: State<MenchUiState>,
    private val diceAtCorner: MutableState<Boolean>,
) {
    // Waits for the dice hold time, then moves the dice to the corner.
    suspend operator fun invoke() {
        // The hold time is read once; if cancelled during the delay, diceAtCorner stays unchanged.
        delay(ui.value.diceHoldMs)
        diceAtCorner.value = true
    }
}
