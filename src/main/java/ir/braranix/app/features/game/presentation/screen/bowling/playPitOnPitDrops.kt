/*
 * Triggers the pit sound when pitDrops in the current state is positive, and otherwise does
 * nothing.
 */
package ir.braranix.app.features.game.presentation.screen.bowling

import androidx.compose.runtime.State

private fun playPitOnPitDrops(
    playPit: () -> Unit,
    ui: State<BowlingUiState>,
) {
    if (ui.value.pitDrops > 0) playPit()
}
