/*
 * Plays the throw sound only while the game is in the Flying phase.
 */
package ir.braranix.app.features.game.presentation.screen.basketball

import androidx.compose.runtime.State

internal suspend fun playThrowIfFlying(
    playThrow: () -> Unit,
    ui: State<BasketballUiState>,
) {
    if (ui.value.phase == BasketballPhase.Flying) playThrow()
}
