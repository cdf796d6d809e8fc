/*
 * Serializable state of one piece: its id, its ownerId and its nodeId.
 */
package ir.braranix.app.shared.engine.state

import kotlinx.serialization.Serializable

@Serializable
data class PieceState(
    val id: String,
    val ownerId: String,
    val nodeId: String
)
