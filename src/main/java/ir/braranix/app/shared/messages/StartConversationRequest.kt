package ir.braranix.app.shared.messages

import kotlinx.serialization.Serializable

/** Request to start a conversation with a peer, identified by tag or user id. */
@Serializable
data class StartConversationRequest(
    val peerTag: String? = null,
    val peerUserId: String? = null
)
