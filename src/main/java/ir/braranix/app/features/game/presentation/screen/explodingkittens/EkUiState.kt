package ir.braranix.app.features.game.presentation.screen.explodingkittens

import ir.braranix.app.shared.engine.state.GameState

// ═════════════════════════════════════════════════════════════════════════════
// UI state: everything the screen reads.
// ═════════════════════════════════════════════════════════════════════════════

data class EkUiState(
    val gameState: GameState,
    /** Game log lines. */
    val log: List<String> = emptyList(),
    val logId: Int = 0,
    val finished: Boolean = false,
    val turnTimerProgress: Float = 0f,
    val connected: Boolean = true,
    val connectionFailed: Boolean = false,
    /** Sound cues to play, paired with [soundId]. */
    val sounds: List<EkSound> = emptyList(),
    val soundId: Int = 0,
    /** Cards in transit, paired with [flightId]. */
    val flights: List<EkFlight> = emptyList(),
    val flightId: Int = 0,
)
