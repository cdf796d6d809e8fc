/*
 * Immutable snapshot of a two-player basketball match for the screen. Scores are indexed by
 * player, and the round is derived from the turn index rather than stored.
 */
package ir.braranix.app.features.game.presentation.screen.basketball

data class BasketballUiState(
    val scores: List<Int> = listOf(0, 0),
    val turnIndex: Int = 0,
    val shotsTaken: Int = 0,
    val turn: Int = 0,
    val phase: BasketballPhase = BasketballPhase.Aiming,
    val ball: BasketballBallView? = null,
    val basketCount: Int = 0,
    val rimHitCount: Int = 0,
    val floorBounceCount: Int = 0,
    val hoopX: Float = 0f,
    val message: String? = null,
    val messageId: Int = 0,
    val winner: Int? = null,
    val connected: Boolean = true,
    val connectionFailed: Boolean = false,
    val turnProgress: Float? = null,
    val weakConnection: Boolean = false,
) {
    /**
     * Integer division pairs the turns: turnIndex 0 and 1 give round 1, and 2 and 3 give round 2.
     */
    val round: Int get() = turnIndex / 2 + 1   // two turns per round
}
