/*
 * Serializable wrapper that carries a single list of FriendDto, serialized under the "friends"
 * key.
 */
package ir.braranix.app.shared.friends

import kotlinx.serialization.Serializable

@Serializable
data class FriendsResponse(
    val friends: List<FriendDto>,
)
