/*
 * Plays the pins sound whenever the current state reports at least one pin hit; a count of zero
 * stays silent.
 */
package ir.braranix.app.features.game.presentation.screen.bowling

import androidx.compose.runtime.State

private fun playPinsOnHits(
    playPins: () -> Unit,
    ui: State<BowlingUiState>,
) {
    if (ui.value.pinHitCount > 0) playPins()
}
