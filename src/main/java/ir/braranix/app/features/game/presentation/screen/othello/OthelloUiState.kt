package ir.braranix.app.features.game.presentation.screen.othello

import ir.braranix.app.shared.engine.state.GameState

/**
 * UI state of the Othello board: the shared [GameState] plus the move `hints`,
 * the `lastMove`, pass, finish, turn timer and connection flags.
 */
data class OthelloUiState(val gameState: GameState,
                          val hints: Set<Pair<Int, Int>> = emptySet(),
                          val lastMove: Pair<Int, Int>? = null,
                          val passedPlayerId: String? = null,
                          val passId: Int = 0,
                          val finished: Boolean = false,
                          val turnTimerProgress: Float = 0f,
                          val connected: Boolean = true,
                          val connectionFailed: Boolean = false
) {
}
