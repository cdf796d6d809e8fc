package ir.braranix.app.shared.engine.kits

import ir.braranix.app.shared.engine.event.Visibility
import ir.braranix.app.shared.engine.state.InventoryItem

/**
 * InventoryKit — visibility-tagged item lists + give/take.
 *
 * Pure object/functions. Items carry only an id + visibility; impls own item
 * defs/effects.
 */
object InventoryKit {

    /** Gives a new item instance to a player's hand. Pure (caller reassigns). */
    fun give(items: List<InventoryItem>, itemId: String, visibility: Visibility): List<InventoryItem> =
        items + InventoryItem(
            // Numbered from the list size up to the first number no held instance has.
            id = generateSequence(items.size) { it + 1 }.map { "$itemId-$it" }.first { id -> items.none { it.id == id } },
            itemId = itemId,
            visibility = visibility,
        )

    /**
     * Takes (removes) every item with the given [itemId]. No-op for items
     * not present. Pure (caller reassigns).
     */
    fun take(items: List<InventoryItem>, itemId: String): List<InventoryItem> {
        // Removes every matching instance, not just one. Because give numbers instances from the
        // list size, a later give can reissue an id no longer held: after taking all "gem" from
        // [gem-0, gem-1], giving "gem" yields gem-0 again.
        return items.filterNot { it.itemId == itemId }
    }

    /** True if the player holds an item with [itemId]. */
    fun has(items: List<InventoryItem>, itemId: String): Boolean =
        items.any { it.itemId == itemId }

    /** Returns how many items with [itemId] are held. */
    fun count(items: List<InventoryItem>, itemId: String): Int =
        items.count { it.itemId == itemId }
}
