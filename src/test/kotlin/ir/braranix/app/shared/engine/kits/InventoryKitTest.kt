/*
 * Checks that InventoryKit.give picks an id that no remaining item holds when called after take.
 */
package ir.braranix.app.shared.engine.kits

import ir.braranix.app.shared.engine.event.Visibility
import org.junit.Assert.assertEquals
import org.junit.Test

class InventoryKitTest {
    @Test
    fun aGiftAfterATakeGetsAnIdNoHeldItemHas() {
        var items = InventoryKit.give(emptyList(), "gem", Visibility.Public)
        items = InventoryKit.give(items, "key", Visibility.Public)
        items = InventoryKit.take(items, "gem")
        items = InventoryKit.give(items, "key", Visibility.Public)
        // Two items remain, a key and a key. Two distinct ids mean the second key did not reuse
        // the first key's id.
        assertEquals(2, items.map { it.id }.distinct().size)
    }
}
