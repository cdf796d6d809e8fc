package ir.braranix.app.features.game.presentation.screen.soccer

import androidx.compose.ui.graphics.Color

/** Catalog of balls; [byId] falls back to the first one ("classic"). */
object SoccerBalls {
    val all = listOf(
        SoccerBall("classic", "کلاسیک", Color(0xFFFFFFFF), Color(0xFF1C1C1C)),
        SoccerBall("fevernova", "قرمز", Color(0xFFFFF4D6), Color(0xFFC62828)),
        SoccerBall("teamgeist", "آبی", Color(0xFFFFFFFF), Color(0xFF1F3F8F)),
    )

    /**
     * An unknown or empty id never fails; it returns the first entry.
     */
    fun byId(id: String): SoccerBall = all.firstOrNull { it.id == id } ?: all.first()
}
