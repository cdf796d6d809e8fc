/*
 * Immutable screen state pairing the engine's GameState with string-to-string piece node mappings,
 * dice, notice, connection and turn-timer fields; every field is a val, so updates require copy().
 */
package ir.braranix.app.features.game.presentation.screen.mench

import ir.braranix.app.shared.engine.state.GameState

/**
 * Data-class equality compares every field, so incrementing diceRollId, stepId, captureId or
 * noticeId makes an otherwise identical state unequal.
 */
data class MenchUiState(
    val gameState: GameState,
    val pieceNodes: Map<String, String>,
    val diceValue: Int = 1,
    val diceRollId: Int = 0,
    val diceHoldMs: Long = 1_100L,
    val isBusy: Boolean = false,
    val stepId: Int = 0,
    val captureId: Int = 0,
    val capturedOwnerIds: Set<String> = emptySet(),
    val lastRollerId: String? = null,
    val notice: String? = null,
    val noticeId: Int = 0,
    val connected: Boolean = true,
    val connectionFailed: Boolean = false,
    val turnTimerProgress: Float = 0f
)
