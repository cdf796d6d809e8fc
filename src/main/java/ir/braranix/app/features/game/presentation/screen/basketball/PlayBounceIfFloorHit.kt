/*
 * Plays the bounce sound once any floor bounce has been counted.
 */
package ir.braranix.app.features.game.presentation.screen.basketball

import androidx.compose.runtime.State

internal suspend fun playBounceIfFloorHit(
    playBounce: () -> Unit,
    ui: State<BasketballUiState>,
) {
    if (ui.value.floorBounceCount > 0) playBounce()
}
