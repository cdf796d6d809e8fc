/*
 * Serializable inventory entry that keeps its own id apart from the itemId it holds, plus a
 * Visibility.
 */
package ir.braranix.app.shared.engine.state

import ir.braranix.app.shared.engine.event.Visibility
import kotlinx.serialization.Serializable

@Serializable
data class InventoryItem(
    val id: String,
    val itemId: String,
    val visibility: Visibility
)
