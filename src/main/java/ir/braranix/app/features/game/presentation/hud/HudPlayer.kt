/*
 * Immutable display data for one player on the game HUD, with the score held as text.
 */
package ir.braranix.app.features.game.presentation.hud

import androidx.compose.ui.graphics.Color

data class HudPlayer(
    val id: String,
    val name: String,
    val avatarId: String,
    val color: Color,
    val score: String,
    val isCurrent: Boolean,
    val isSelf: Boolean = false,
    val timerProgress: Float = 0f,
    val ballCount: Int = 0,
    val ballsLeft: Int = 0,
)
