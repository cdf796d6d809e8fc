package ir.braranix.app.features.game.presentation.screen.soccer

import ir.braranix.app.shared.engine.games.soccer.SoccerFormations

/** Per-match setup: team ids, formation ids, goals to win and ball id. */
data class SoccerSetup(
    val teams: List<String> = listOf("ir", "br"),
    val formations: List<String> = listOf(SoccerFormations.DEFAULT.id, SoccerFormations.DEFAULT.id),
    val goals: Int = 3,
    val ball: String = SoccerBalls.all.first().id
)
