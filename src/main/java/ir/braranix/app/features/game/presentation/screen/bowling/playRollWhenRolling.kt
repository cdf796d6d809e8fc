/*
 * Plays the roll sound only while the current bowling phase is Rolling; every other phase stays
 * silent.
 */
package ir.braranix.app.features.game.presentation.screen.bowling

import androidx.compose.runtime.State

private fun playRollWhenRolling(
    playRoll: () -> Unit,
    ui: State<BowlingUiState>,
) {
    if (ui.value.phase == BowlingPhase.Rolling) playRoll()
}
