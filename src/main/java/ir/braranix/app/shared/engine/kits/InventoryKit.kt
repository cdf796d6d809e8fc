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
        items + InventoryItem(id = "$itemId-${items.size}", itemId = itemId, visibility = visibility)

    /**
     * Takes (removes) every item with the given [itemId]. No-op for items
     * not present. Pure (caller reassigns).
     */
    fun take(items: List<InventoryItem>, itemId: String): List<InventoryItem> {
        // Removes every matching instance, not just one. Because give numbers instances by list
        // size, a later give can reissue an id: after taking all "gem" from [gem-0, gem-1], giving
        // "gem" yields gem-0 again.
        return items.filterNot { it.itemId == itemId }
    }

    /** True if the player holds an item with [itemId]. */
    fun has(items: List<InventoryItem>, itemId: String): Boolean =
        items.any { it.itemId == itemId }

    /** Returns how many items with [itemId] are held. */
    fun count(items: List<InventoryItem>, itemId: String): Int =
        items.count { it.itemId == itemId }
}
