/*
 * Serializable request body naming the game and the visibility of a new room.
 */
package ir.braranix.app.shared.rooms

import kotlinx.serialization.Serializable

@Serializable
data class CreateRoomRequest(
    val gameId: String,
    val visibility: RoomVisibility,
)
