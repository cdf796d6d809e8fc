/*
 * Carries one shot's shooter, shot, points scored and hoop position; hoopX defaults to 0.
 */
package ir.braranix.app.features.game.presentation.screen.basketball

import ir.braranix.app.shared.engine.games.basketball.Shot

data class ShotInfo(
    val playerId: String,
    val shot: Shot,
    val points: Int,
    val hoopX: Float = 0f,
)
