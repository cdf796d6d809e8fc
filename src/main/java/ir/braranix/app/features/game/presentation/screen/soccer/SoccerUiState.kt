package ir.braranix.app.features.game.presentation.screen.soccer

/**
 * Immutable UI state for the soccer screen.
 */
data class SoccerUiState(
    val phase: SoccerPhase = SoccerPhase.Setup,
    val setup: SoccerSetup = SoccerSetup(),
    val bodies: List<BodyPos> = emptyList(),
    val turn: Int = 0,
    val goals: List<Int> = listOf(0, 0),
    val goalsToWin: Int = 3,
    val flip: Boolean = false,
    val seats: List<Int> = listOf(0, 1),
    val teams: List<String> = listOf("ir", "br"),
    val goalCount: Int = 0,
    val goalBy: Int = 0,
    val goalAt: Long = 0L,
    val winner: Int? = null,
    val ballRot: List<Float> = IDENTITY_ROT,
    val noticeText: String = "",
    val noticeAt: Long = 0L,
    val turnStartedAt: Long = 0L,
    val disallowedCount: Int = 0,
    val connected: Boolean = true,
    val connectionFailed: Boolean = false,
    val turnMs: Long = 10000L,
    val turnProgress: Float? = null,
    val pending: Boolean = false,
    val myReady: Boolean = false,
    val oppReady: Boolean = false,
    val isHost: Boolean = true,
    val message: String? = null,
)
