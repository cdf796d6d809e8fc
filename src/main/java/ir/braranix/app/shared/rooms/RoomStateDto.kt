/*
 * Pairs a room summary with its players; startedNow defaults to false.
 */
package ir.braranix.app.shared.rooms

import kotlinx.serialization.Serializable

@Serializable
data class RoomStateDto(
    val room: RoomSummaryDto,
    val players: List<RoomPlayerDto>,
    val startedNow: Boolean = false,
)
