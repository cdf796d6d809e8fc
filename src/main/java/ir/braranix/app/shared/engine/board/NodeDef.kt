package ir.braranix.app.shared.engine.board

import ir.braranix.app.shared.engine.action.ActionDef
import ir.braranix.app.shared.engine.occupancy.Occupancy
import kotlinx.serialization.Serializable

/**
 * A node of the board.
 * - [type]: which entity type this node holds.
 * - [occupancy]: the rule controlling how many entities may live here.
 *
 * [zone] is a free-form label for grouping (e.g., "hand", "board"). [tags] are additional
 * free-form labels. [actions] lists the actions available at this node.
 */
@Serializable
data class NodeDef(
    val id: String,
    val type: String,
    val zone: String? = null,
    val occupancy: Occupancy? = null,
    val actions: List<ActionDef> = emptyList(),
    val tags: Set<String> = emptySet(),
)
