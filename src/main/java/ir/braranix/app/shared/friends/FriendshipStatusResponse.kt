/*
 * Serializable wrapper that carries one FriendshipStatus: NONE, FRIENDS, REQUEST_SENT or
 * REQUEST_RECEIVED.
 */
package ir.braranix.app.shared.friends

import kotlinx.serialization.Serializable

@Serializable
data class FriendshipStatusResponse(
    val status: FriendshipStatus,
)
