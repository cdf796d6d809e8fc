package ir.braranix.app.features.game.presentation.screen.razjangal

import ir.braranix.app.shared.engine.state.GameState

data class RazJangalGameUiState(
    val gameState: GameState? = null,
    val isAnimating: Boolean = false,
    val isSending: Boolean = false,
    val statusMessage: String? = null,
    val statusMessageId: Int = 0,
    val diceValues: Pair<Int, Int>? = null,
    val diceRollId: Int = 0,
    val pieceStepId: Int = 0,
    val pieceCaptureId: Int = 0,
    val capturedOwnerIds: Set<String> = emptySet(),
    /** Treasure uncovered most recently. */
    val revealedTreasure: RevealedTreasure? = null,
    /** Non-zero once a guess result is available. */
    val guessResultId: Int = 0,
    val guessCorrect: Boolean = false,
    val connectionFailed: Boolean = false,
    /** Progress of the current turn's timer. */
    val turnTimerProgress: Float = 0f,
) {
    /**
     * Null while gameState or its turn is absent.
     */
    val currentPlayerId: String?
        get() = gameState?.turn?.currentPlayerId

    /**
     * The winner, read straight from the replicated state: a player whose
     * `finishedRank` counter is 1.
     */
    val winnerId: String?
        get() {
            // No game state yet means no winner.
            val state = gameState ?: return null
            // Null players gives null. If several players have rank 1, the first in list order is
            // returned.
            return state.players?.firstOrNull { player ->
                state.counters[player.id]?.get(FINISHED_RANK_KEY) == 1
            }?.id
        }

    companion object {
        /**
         * Key into each player's counters; a value of 1 marks the winner.
         */
        const val FINISHED_RANK_KEY = "finishedRank"
    }
}
