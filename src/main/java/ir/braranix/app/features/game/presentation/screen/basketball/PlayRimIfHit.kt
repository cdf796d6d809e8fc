/*
 * Plays the rim sound whenever the state counts at least one rim hit.
 */
package ir.braranix.app.features.game.presentation.screen.basketball

import androidx.compose.runtime.State

internal suspend fun playRimIfHit(
    playRim: () -> Unit,
    ui: State<BasketballUiState>,
) {
    if (ui.value.rimHitCount > 0) playRim()
}
