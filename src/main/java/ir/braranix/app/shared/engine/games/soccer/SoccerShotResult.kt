/*
 * Carries one simulated shot's outcome: final coordinates, goal result (null if none), tick count
 * and contact events.
 */
package ir.braranix.app.shared.engine.games.soccer

class SoccerShotResult(
    val x: LongArray,
    val y: LongArray,
    val goalBy: Int?,           // null وقتی گل نشد
    val ticks: Int,
    val events: List<SoccerSimEvent>,
)
