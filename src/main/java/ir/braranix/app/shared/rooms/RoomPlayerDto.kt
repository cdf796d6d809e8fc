/*
 * Carries one seated player's data, serializable through kotlinx.serialization and also as
 * java.io.Serializable.
 */
package ir.braranix.app.shared.rooms

import kotlinx.serialization.Serializable

@Serializable
data class RoomPlayerDto(
    val seat: Int,
    val userId: String,
    val displayName: String,
    val avatarUrl: String? = null,
    val isOwner: Boolean,
    val isConnected: Boolean,
) : java.io.Serializable
