package ir.braranix.app.features.game.presentation.screen.soccer

import org.jetbrains.compose.resources.DrawableResource

/** A selectable team, by stable [id] and [flag] drawable. */
class SoccerTeam(
    val id: String,
    val nameFa: String,
    val flag: DrawableResource
)
