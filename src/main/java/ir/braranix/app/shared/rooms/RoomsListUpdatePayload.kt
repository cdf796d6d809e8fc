/*
 * Serializable message carrying one game's list of room summaries, keyed by gameId.
 */
package ir.braranix.app.shared.rooms

import kotlinx.serialization.Serializable

@Serializable
data class RoomsListUpdatePayload(
    val gameId: String,
    val rooms: List<RoomSummaryDto>,
)
