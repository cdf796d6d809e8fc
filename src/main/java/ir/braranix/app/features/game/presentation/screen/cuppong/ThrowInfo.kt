package ir.braranix.app.features.game.presentation.screen.cuppong

/**
 * A throw as plain gestures in permille (0..1000), built from the engine's
 * throw events. [cupId] is the cup that was hit (null = miss) and [playerId]
 * whose ball it is. [startXPermille] / [startZPermille] are the release
 * point, null when not given.
 */
data class ThrowInfo(
    val playerId: String,
    val pullPermille: Int,
    val aimPermille: Int,
    val cupId: Int?,
    val startXPermille: Int? = null,
    val startZPermille: Int? = null,
)
