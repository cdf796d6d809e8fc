package ir.braranix.app.features.game.presentation.screen.marpele

import ir.braranix.app.shared.engine.state.GameState

/**
 * Immutable UI state of the Mar-o-Pele (snakes and ladders) screen.
 */
data class MarPeleUiState(
    val gameState: GameState,
    val pieceNodes: Map<String, String>,
    val diceValue: Int = 1,
    val diceRollId: Int = 0,
    val diceHoldMs: Long = 1100L,
    val isBusy: Boolean = false,
    val stepId: Int = 0,
    val jumpId: Int = 0,
    val jumpUp: Boolean = true,
    val jumperId: String? = null,
    val lastRollerId: String? = null,
    val notice: String? = null,
    val noticeId: Int = 0,
    val connected: Boolean = true,
    val connectionFailed: Boolean = false,
    val turnTimerProgress: Float = 0f,
)
