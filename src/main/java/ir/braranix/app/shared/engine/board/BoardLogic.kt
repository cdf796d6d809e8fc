/*
 * Serializable board description made of node and edge definitions plus start and end string
 * lists; occupancy defaults to AllowMultiple when the field is omitted.
 */
package ir.braranix.app.shared.engine.board

import ir.braranix.app.shared.engine.occupancy.Occupancy
import kotlinx.serialization.Serializable

@Serializable
data class BoardLogic(
    val version: Int,
    val defaultOccupancy: Occupancy = Occupancy.AllowMultiple,
    val nodes: List<NodeDef>,
    val edges: List<EdgeDef>,
    val startNodes: List<String>,
    val endNodes: List<String>
)
