/*
 * Holds one immutable snapshot of the bowling screen, covering both players' scores and rolls,
 * turn position, ball and pins, animation counters, banner, winner and connection status.
 */
package ir.braranix.app.features.game.presentation.screen.bowling

/**
 * Defaults give two zeroed player slots, an aiming phase, and no ball or winner.
 */
data class BowlingUiState(
    val scores: List<Int> = listOf(0, 0),
    val rolls: List<List<Int>> = listOf(emptyList(), emptyList()),
    val turn: Int = 0,
    val frame: Int = 0,
    val rollInFrame: Int = 0,
    val phase: BowlingPhase = BowlingPhase.Aiming,
    val ball: BowlingBallView? = null,
    /** All ten pins standing by default (bit mask 0x3FF). */
    val pins: List<PinDraw> = standingPins(0x3FF),
    val sweep: Float = 0f,
    val pinHitCount: Int = 0,
    val floorKnocks: Int = 0,
    val pitDrops: Int = 0,
    val banner: String? = null,
    val bannerId: Int = 0,
    val flash: ScoreFlash? = null,
    val winner: Int? = null,
    val connected: Boolean = true,
    val connectionFailed: Boolean = false,
    val turnProgress: Float? = null,
    val weakConnection: Boolean = false,
)
