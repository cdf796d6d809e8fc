/*
 * Flattens a RazJangalGameUiState into plain read-only fields, each read once when the view is
 * built, and keeps the GameState alongside; the ui argument itself is not stored.
 */
package ir.braranix.app.features.game.presentation.screen.razjangal

import ir.braranix.app.shared.engine.state.GameState

internal class GameView(
    ui: RazJangalGameUiState,
    val gameState: GameState,
) {
    val isAnimating = ui.isAnimating
    val isSending = ui.isSending
    val statusMessage = ui.statusMessage
    val statusMessageId = ui.statusMessageId
    val turnTimerProgress = ui.turnTimerProgress
    val diceValues = ui.diceValues
    val diceRollId = ui.diceRollId
    val pieceStepId = ui.pieceStepId
    val pieceCaptureId = ui.pieceCaptureId
    val revealedTreasure = ui.revealedTreasure
    val guessResultId = ui.guessResultId
    val guessCorrect = ui.guessCorrect
    /**
     * Unlike its neighbours, taken from gameState's turn, not from the UI state.
     */
    val currentPlayerId = gameState.turn.currentPlayerId
    val winnerId = ui.winnerId
}
