package ir.braranix.app.features.game.presentation.screen.soccer

import ir.braranix.app.shared.engine.games.soccer.SoccerContact

/** A contact sound event of a given [kind] and [strength]. */
data class SoccerSfx(val kind: SoccerContact, val strength: Int)
