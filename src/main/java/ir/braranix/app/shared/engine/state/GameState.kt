/*
 * Serializable snapshot of a game: players, pieces, turn, keyed counters, inventories and decks,
 * what is awaited, and free-form JSON.
 */
package ir.braranix.app.shared.engine.state

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

/**
 * Fields without defaults, including both version numbers, must be present when decoding.
 */
@Serializable
data class GameState(
    val players: List<PlayerState>,
    val pieces: List<PieceState>,
    val turn: TurnState,
    val counters: Map<String, Map<String, Int>> = emptyMap(),
    val inventory: Map<String, List<InventoryItem>> = emptyMap(),
    val decks: Map<String, DeckState> = emptyMap(),
    val awaiting: Awaiting = Awaiting.None,
    val custom: JsonObject = JsonObject(emptyMap()),
    val rulesVersion: Int,
    val boardVersion: Int
)
