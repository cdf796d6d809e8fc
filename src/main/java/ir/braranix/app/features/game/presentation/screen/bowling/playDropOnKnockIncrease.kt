/*
 * Plays the drop sound when floorKnocks rises above the remembered count, then stores the current
 * count as the new baseline.
 */
package ir.braranix.app.features.game.presentation.screen.bowling

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.State

private fun playDropOnKnockIncrease(
    playDrop: () -> Unit,
    ui: State<BowlingUiState>,
    knocksSeen: MutableIntState,
) {
    if (ui.value.floorKnocks > knocksSeen.intValue) playDrop()
    // This also lowers the baseline: seen 3, now 0, so a later value of 1 plays again.
    knocksSeen.intValue = ui.value.floorKnocks
}
