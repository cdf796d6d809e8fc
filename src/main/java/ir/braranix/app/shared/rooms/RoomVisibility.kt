/*
 * Gives the two visibility values a room summary carries, serialized by their names.
 */
package ir.braranix.app.shared.rooms

import kotlinx.serialization.Serializable

@Serializable
enum class RoomVisibility {
    PUBLIC,
    PRIVATE
}
