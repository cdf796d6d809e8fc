package ir.braranix.app.features.game.presentation.screen.cuppong

import ir.braranix.app.shared.engine.games.cuppong.Cup

/**
 * UI state of a cup pong match.
 */
data class CupPongUiState(
    /** Remaining cups of each seat's rack. */
    val racks: List<List<Cup>>,
    val seats: List<Int> = listOf(0, 1),
    val turn: Int = 0,
    val phase: CupPongPhase = CupPongPhase.Aiming,
    /** The ball of the current throw, or null. */
    val ball: BallView? = null,
    /** Cup hits per seat. */
    val hits: List<Int> = listOf(0, 0),
    /** Throws per seat. */
    val throws: List<Int> = listOf(0, 0),
    /** Cups being popped. */
    val popped: List<PoppedCup> = emptyList(),
    /** Bounces on the current throw. */
    val bounceCount: Int = 0,
    /** Cups the current throw has struck. */
    val cupHitCount: Int = 0,
    /** A transient message. [messageId] tells repeated identical messages apart. */
    val message: String? = null,
    val messageId: Int = 0,
    val winner: Int? = null,
    /** Whether the connection is up. */
    val connected: Boolean = true,
    /** Whether reconnecting has failed. */
    val connectionFailed: Boolean = false,
    /** Turn timer progress, or null when not known. */
    val turnProgress: Float? = null,
) {
    /** The rack the current turn throws at, the opponent's rack. */
    val targetRack: List<Cup> get() = racks[1 - turn]
}
