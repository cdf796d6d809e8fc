package ir.braranix.app.features.game.presentation.screen.razjangal

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.delay

// Move the dice to the corner after a pause while a move is pending.
internal suspend fun diceAtCornerDelay(
    commandsEnabled: Boolean,
    hasPendingMove: Boolean,
    diceAtCorner: MutableState<Boolean>,
) {
    // Does nothing unless both flags hold. This function only ever sets the flag to true.
    if (commandsEnabled && hasPendingMove) {
        // Cancelling the caller during this 2300 ms pause leaves the flag unchanged.
        delay(2300)
        diceAtCorner.value = true
    }
}
