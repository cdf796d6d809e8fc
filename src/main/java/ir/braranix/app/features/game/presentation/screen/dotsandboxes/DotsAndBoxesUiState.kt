/*
 * Holds the dots-and-boxes screen state, wrapping the engine GameState with UI-only fields.
 */
package ir.braranix.app.features.game.presentation.screen.dotsandboxes

import ir.braranix.app.shared.engine.state.GameState

/**
 * By default the game is connected and unfinished, with lastEdge null.
 */
data class DotsAndBoxesUiState(
    val gameState: GameState,
    val lastEdge: String? = null,
    val finished: Boolean = false,
    val turnTimerProgress: Float = 0f,
    val connected: Boolean = true,
    val connectionFailed: Boolean = false
)
