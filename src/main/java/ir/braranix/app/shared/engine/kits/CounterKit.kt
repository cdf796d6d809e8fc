package ir.braranix.app.shared.engine.kits

/**
 * CounterKit — content-agnostic numeric counters per player/team.
 *
 * Pure object/function. Counters are represented as a nested map: owner id to
 * a map of counter key to value, so impl modules own the concrete key strings.
 * The kit never interprets a counter key. Deterministic.
 */
object CounterKit {

    /**
     * Adds (or subtracts) [delta] to the counter identified by [playerId]+[key].
     * Missing counters start at 0. The result is clamped at a floor of [minValue].
     */
    fun change(
        counters: Map<String, Map<String, Int>>,
        playerId: String,
        key: String,
        delta: Int,
        minValue: Int = 0,
    ): Map<String, Map<String, Int>> {
        // A counter missing for this owner or key is read as 0, so the first change on a fresh key
        // starts from 0.
        val current = counters[playerId]?.get(key) ?: 0
        // The floor is applied after adding: current 2, delta -5, minValue 0 gives 0, not -3.
        val next = (current + delta).coerceAtLeast(minValue)
        // Other keys of this owner are kept; only this key's value is replaced.
        val ownerCounters = (counters[playerId] ?: emptyMap()) + (key to next)
        // Returns new maps and leaves the caller's maps as they were; other owners are untouched.
        return counters + (playerId to ownerCounters)
    }

    /** Reads a counter, defaulting to 0 when absent. */
    fun get(counters: Map<String, Map<String, Int>>, playerId: String, key: String): Int {
        return counters[playerId]?.get(key) ?: 0
    }

    /**
     * Transfers [amount] of [key] from [fromPlayerId] to [toPlayerId] (two
     * [change] calls). Both the subtraction and the addition are clamped at
     * [minValue].
     */
    fun transfer(
        counters: Map<String, Map<String, Int>>,
        fromPlayerId: String,
        toPlayerId: String,
        key: String,
        amount: Int,
        minValue: Int = 0,
    ): Map<String, Map<String, Int>> {
        // The withdrawal runs first and the deposit is applied to its result, so when both ids are
        // the same owner the two changes apply in turn.
        val withdrawn = change(counters, fromPlayerId, key, -amount, minValue)
        // The receiver gets only what the sender actually lost after its floor was applied.
        val moved = get(counters, fromPlayerId, key) - get(withdrawn, fromPlayerId, key)
        return change(withdrawn, toPlayerId, key, moved, minValue)
    }
}
