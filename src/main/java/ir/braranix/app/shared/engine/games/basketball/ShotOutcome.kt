package ir.braranix.app.shared.engine.games.basketball

/** State of a shot after a simulation step. */
sealed interface ShotOutcome {
    /**
     * clean is true only when neither rim nor front board was touched before the score.
     */
    data class Scored(val clean: Boolean) : ShotOutcome
    data object Missed : ShotOutcome
    data object Flying : ShotOutcome
}
