package ir.braranix.app.shared.engine.games.explodingkittens

import ir.braranix.app.shared.engine.state.Awaiting
import ir.braranix.app.shared.engine.state.DeckState
import ir.braranix.app.shared.engine.state.GameState
import ir.braranix.app.shared.engine.state.InventoryItem
import ir.braranix.app.shared.engine.state.PlayerStatus
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonPrimitive

/**
 * Exploding Kittens rules helpers.
 *
 * State (in [GameState]):
 *  - decks["draw"]            : draw pile and its discard.
 *  - inventory[playerId]      : that player's hand.
 *  - inventory["peek:"+pid]   : the cards that player is allowed to see.
 *  - custom["owed"]           : how many turns the current player owes (1 when unset).
 *  - custom["out"]            : ids of players that are out.
 *  - custom["pending"]        : NOPE pending window {by, spec, nopes, decided}.
 *  - custom["seq"]            : monotonic counter.
 */
object EkLogic {

    // ------------------------------------------------------------------ addressing helpers
    const val DRAW_PILE = "draw"
    const val PEEK_PREFIX = "peek:"
    private const val OUT = "out"
    private const val PENDING = "pending"
    private const val OWED = "owed"
    private const val SEQ = "seq"

    /**
     * A missing pile reads as an empty one, and nothing is written back to the state.
     */
    fun deck(state: GameState): DeckState = state.decks[DRAW_PILE] ?: DeckState(DRAW_PILE, emptyList())
    fun hand(state: GameState, playerId: String): List<String> = (state.inventory[playerId] ?: emptyList()).map { it.itemId }
    /** Number of cards in a player's hand. */
    fun handCount(state: GameState, playerId: String): Int = (state.inventory[playerId] ?: emptyList()).size
    fun peek(state: GameState, playerId: String): List<String> = (state.inventory[PEEK_PREFIX + playerId] ?: emptyList()).map { it.itemId }
    fun deckSize(state: GameState): Int = deck(state).cardIds.size
    fun discard(state: GameState): List<String> = deck(state).discardIds
    /**
     * An unset counter means one turn is owed. It never reads as zero unless zero was stored.
     */
    fun owed(state: GameState): Int = state.custom[OWED]?.jsonPrimitive?.int ?: 1
    /** Ids of the players whose status is still Playing. */
    fun alive(state: GameState): List<String> = state.players.filter { it.status is PlayerStatus.Playing }.map { it.id }
    fun isAlive(state: GameState, id: String): Boolean = state.players.any { it.id == id && it.status is PlayerStatus.Playing }

    /** Ids listed as out. */
    fun out(state: GameState): List<String> = (state.custom[OUT] as? JsonArray)?.mapNotNull { it.jsonPrimitive.contentOrNull } ?: emptyList()

    /** true while the awaited choice is "reinsert". */
    fun isReinserting(state: GameState): Boolean = (state.awaiting as? Awaiting.Choice)?.choiceId == "reinsert"

    /** The player awaited for the "give" choice, or null. */
    fun giver(state: GameState): String? = (state.awaiting as? Awaiting.Choice)?.takeIf { it.choiceId == "give" }?.playerId

    /** One fewer than the number of players still alive, never below zero. */
    fun kittensLeft(state: GameState): Int = (alive(state).size - 1).coerceAtLeast(0)

    /**
     * Next player after [from] in seat order whose status is Playing, wrapping around the ring.
     * Returns [from] when no such player is found.
     */
    fun nextAlive(state: GameState, from: String): String {
        val ordered = state.players.sortedBy { it.seat }
        val start = ordered.indexOfFirst { it.id == from }
        // walk +1, +2, … around the ring, skipping anything not playing
        for (i in 1..ordered.size) {
            // When from is absent, start is -1 and the walk covers indices 0 to size-1. Otherwise
            // it ends on from itself: with 4 seats and start 2 it visits 3, 0, 1, 2.
            val seat = ordered[(start + i) % ordered.size]
            if (seat.status is PlayerStatus.Playing){ return seat.id; }
        }
        // This is reached only when no player is Playing, including an empty player list, where
        // the loop never runs.
        return from
    }

    data class Pending(val by: String, val spec: String, val nopes: Int, val decided: List<String>)

    fun pending(state: GameState): Pending? {
        /**
         * withPending(null) stores an empty object, which returns null here because "by" is
         * missing.
         */
        val p = state.custom[PENDING] as? JsonObject ?: return null
        val by = p["by"]?.jsonPrimitive?.contentOrNull ?: return null
        val spec = p["spec"]?.jsonPrimitive?.contentOrNull ?: return null
        /**
         * A missing count is read as zero nopes.
         */
        val nopes = p["nopes"]?.jsonPrimitive?.int ?: 0
        val decided = (p["decided"] as? JsonArray)?.mapNotNull { it.jsonPrimitive.contentOrNull } ?: emptyList()
        return Pending(by, spec, nopes, decided)
    }

    /** Players who may play a Nope right now: alive, still to decide, not the author of an un-noped play, and holding a Nope. */
    fun eligible(state: GameState): List<String> {
        val pn = pending(state) ?: return emptyList()
        // The author of the play may Nope only once someone has noped it. Results follow seat
        // order.
        return state.players.sortedBy { it.seat }.map { it.id }.filter { isAlive(state, it) && it !in pn.decided && (pn.nopes > 0 || it != pn.by) && (state.inventory[it] ?: emptyList()).any { i -> i.itemId == EkCard.NOPE } }
    }

    // ------------------------------------------------------------------ state-rewrite helpers
    private fun GameState.withCustom(key: String, value: JsonElement) = copy(custom = JsonObject(custom + (key to value)))
    internal fun withDeck(state: GameState, deck: DeckState): GameState = state.copy(decks = state.decks + (DRAW_PILE to deck))
    /**
     * This replaces the whole hand rather than merging it.
     */
    internal fun withHand(state: GameState, playerId: String, items: List<InventoryItem>): GameState = state.copy(inventory = state.inventory + (playerId to items))
    /**
     * This drops the peek entries of every player, not just one.
     */
    internal fun clearPeeks(state: GameState): GameState = state.copy(inventory = state.inventory.filterKeys { !it.startsWith(PEEK_PREFIX) })
    internal fun withPending(state: GameState, p: Pending?): GameState = if (p == null) {
        // An empty object is stored rather than removing the key.
        state.withCustom(PENDING, JsonObject(emptyMap()))
    } else {
        state.withCustom(PENDING, JsonObject(mapOf("by" to JsonPrimitive(p.by), "spec" to JsonPrimitive(p.spec), "nopes" to JsonPrimitive(p.nopes), "decided" to JsonArray(p.decided.map(::JsonPrimitive)))))
    }
    /**
     * This returns the value before the increment. The first call yields 0 and stores 1.
     */
    internal fun nextSeq(state: GameState): Pair<Int, GameState> { val s = state.custom[SEQ]?.jsonPrimitive?.int ?: 0; return s to state.withCustom(SEQ, JsonPrimitive(s + 1)) }
    internal fun withOwed(state: GameState, owed: Int): GameState = state.withCustom(OWED, JsonPrimitive(owed))
    internal fun withOut(state: GameState, ids: List<String>): GameState = state.withCustom(OUT, JsonArray(ids.map(::JsonPrimitive)))

    /** Removes the first item with the given card id; returns [items] unchanged when there is none. */
    internal fun removeOne(items: List<InventoryItem>, card: String): List<InventoryItem> {
        val index = items.indexOfFirst { it.itemId == card }
        if (index < 0) return items
        // Only that one index is dropped, so later copies of the same card stay.
        return items.filterIndexed { i, _ -> i != index }
    }
}
