/*
 * Plays the step sound only when the board state holds at least one piece.
 */
package ir.braranix.app.features.game.presentation.screen.dotsandboxes

import androidx.compose.runtime.State

private suspend fun playStepIfPieces(
    playStep: () -> Unit,
    ui: State<DotsAndBoxesUiState>,
) {
    if (ui.value.gameState.pieces.isNotEmpty()) playStep()
}
