/*
 * Defines four room states, serialized by default under their constant names.
 */
package ir.braranix.app.shared.rooms

import kotlinx.serialization.Serializable

@Serializable
enum class RoomStatus {
    WAITING,
    STARTED,
    FINISHED,
    CLOSED,
}
