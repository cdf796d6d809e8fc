package ir.braranix.app.shared.engine.games.razjangal

/**
 * A turn's two dice and the indices (0 or 1) of the dice already used this turn.
 */
internal data class PendingRoll(val d1: Int, val d2: Int, val used: Set<Int>) {
    /** Unused dice as (dieIndex, steps) pairs; when both show the same value only the first is kept. */
    val remaining: List<Pair<Int, Int>>
        get() = listOf(0 to d1, 1 to d2).filterNot { it.first in used }.distinctBy { it.second }
}
