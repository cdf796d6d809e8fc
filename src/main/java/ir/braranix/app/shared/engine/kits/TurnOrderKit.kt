package ir.braranix.app.shared.engine.kits

import ir.braranix.app.shared.engine.state.PlayerState
import ir.braranix.app.shared.engine.state.PlayerStatus

/**
 * TurnOrderKit — who acts next, with skip/jail countdowns.
 *
 * Pure object/function. Advances in seat order, skipping players that are LEFT
 * or FINISHED, and decrementing/clearing a [PlayerStatus.Skipping] or
 * [PlayerStatus.Jailed] countdown as it passes them.
 */
object TurnOrderKit {

    /**
     * Advances to the next actor after [currentPlayerId], in ascending seat
     * order. Skipping and jailed players have their countdown decremented;
     * once it reaches zero they become Playing and act now, otherwise they are
     * passed over. Wraps the seat order.
     *
     * Returns the next player id and the players list with any counters
     * updated. Left/finished players are passed over without mutation.
     */
    fun advance(
        players: List<PlayerState>,
        currentPlayerId: String,
    ): Pair<String, List<PlayerState>> {
        // Sorting by seat makes turn order independent of list order. The returned list keeps the
        // caller's order.
        val ordered = players.sortedBy { it.seat }
        // An unknown current id gives -1, so the scan starts at the lowest seat.
        val currentIdx = ordered.indexOfFirst { it.id == currentPlayerId }

        var currentPlayers = players
        var idx = currentIdx
        // With no players the loop never runs and the current id is returned unchanged.
        val n = ordered.size

        // n steps visit every seat once, the current player last, so the current player acts again
        // when nobody else can.
        for (step in 0 until n) {
            idx = (idx + 1) % ordered.size
            val candidate = ordered[idx].id
            // Reads from the updated list so the status change written below is what is returned.
            val candidateState = currentPlayers.first { it.id == candidate }
            when (candidateState.status) {
                is PlayerStatus.Left, is PlayerStatus.Finished -> continue
                is PlayerStatus.Playing -> return candidate to currentPlayers
                is PlayerStatus.Skipping -> {
                    // Skipping(2) becomes Skipping(1) and is passed over; Skipping(1) becomes
                    // Playing and acts in this same call.
                    val remaining = candidateState.status.remainingTurns - 1
                    currentPlayers = currentPlayers.map { p ->
                        if (p.id == candidate) p.copy(
                            status = if (remaining <= 0) PlayerStatus.Playing
                                     else PlayerStatus.Skipping(remaining)
                        ) else p
                    }
                    if (remaining <= 0) return candidate to currentPlayers
                }
                is PlayerStatus.Jailed -> {
                    // Same countdown as Skipping: Jailed(1) is released and acts now.
                    val remaining = candidateState.status.remainingTurns - 1
                    currentPlayers = currentPlayers.map { p ->
                        if (p.id == candidate) p.copy(
                            status = if (remaining <= 0) PlayerStatus.Playing
                                     else PlayerStatus.Jailed(remaining)
                        ) else p
                    }
                    // If no one is chosen, countdowns already decremented in this call stay in the
                    // returned list.
                    if (remaining <= 0) return candidate to currentPlayers
                }
            }
        }
        // Everyone out of reach — stay on the current player.
        return currentPlayerId to currentPlayers
    }

    /** Convenience predicate: can this player currently take a turn? */
    fun isEligible(player: PlayerState): Boolean = when (player.status) {
        is PlayerStatus.Left, is PlayerStatus.Finished -> false
        else -> true
    }
}
