/*
 * Result a simulation step reports for a throw: a cup scored, a miss, or still in flight.
 */
package ir.braranix.app.shared.engine.games.cuppong

/** State of a throw after a simulation step. */
sealed interface ThrowOutcome {
    /** The ball dropped into the cup [cupId]. */
    data class Scored(val cupId: Int) : ThrowOutcome
    data object Missed : ThrowOutcome
    data object Flying : ThrowOutcome
}
