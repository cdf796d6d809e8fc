package ir.braranix.app.features.game.presentation.screen.soccer

import androidx.compose.ui.graphics.Color

/** A ball design, described by its colors. */
data class SoccerBall(
    val id: String,
    val nameFa: String,
    val base: Color,
    val panel: Color,
)
