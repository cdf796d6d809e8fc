/*
 * Serializable payload holding two separate FriendDto lists, one for incoming requests and one for
 * outgoing requests.
 */
package ir.braranix.app.shared.friends

import kotlinx.serialization.Serializable

@Serializable
data class FriendRequestsResponse(
    val incoming: List<FriendDto>,
    val outgoing: List<FriendDto>,
)
