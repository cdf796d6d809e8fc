/*
 * Builds a per-viewer copy of a GameState: inventory items the viewer may not see keep their place
 * in the list but get itemId "hidden", and every deck's draw pile becomes same-size placeholders
 * while discards pass through unchanged.
 */
package ir.braranix.app.shared.engine.event

import ir.braranix.app.shared.engine.state.DeckState
import ir.braranix.app.shared.engine.state.GameState
import ir.braranix.app.shared.engine.state.InventoryItem

/**
 * Produce a state copy tailored to a specific viewer.
 *
 * A player should see their own inventory fully and redacted entries for
 * other players unless the item's visibility grants access. Draw piles only
 * show their size — card identities in a deck are never exposed through a
 * state projection.
 */
fun GameState.projectFor(viewerId: String?): GameState {
    val projectedInventory = inventory.mapValues { (ownerId, items) ->
        items.map { item -> item.redactedFor(viewerId, ownerId) }
    }
    val projectedDecks = decks.mapValues { (_, deck) -> deck.redacted() }
    return copy(
        inventory = projectedInventory,
        decks = projectedDecks,
    )
}

/**
 * The owner always sees their own items, even when visibility alone would hide them; a null viewer
 * sees only Public items.
 */
private fun InventoryItem.redactedFor(viewerId: String?, ownerId: String): InventoryItem =
    if (visibility.isVisibleTo(viewerId) || viewerId == ownerId) this
    else copy(itemId = "hidden")

/** Keep sizes but blank out the actual ids of the draw pile; discards stay as they are. */
private fun DeckState.redacted(): DeckState = copy(
    cardIds = List(cardIds.size) { "hidden" },
    discardIds = discardIds,
)
