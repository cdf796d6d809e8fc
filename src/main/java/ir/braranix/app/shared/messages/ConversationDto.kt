package ir.braranix.app.shared.messages

import kotlinx.serialization.Serializable

/**
 * A row in the chats inbox: the peer, the last message and the unread count.
 */
@Serializable
data class ConversationDto(
    val id: String,
    val peer: ConversationPeerDto,
    val lastMessageText: String? = null,
    val lastMessageFromMe: Boolean = false,
    val lastMessageAt: Long? = null,
    val unreadCount: Int = 0,
    /** The peer's read watermark. */
    val peerReadAt: Long? = null,
    /** Whether this thread is blocked by me. */
    val blockedByMe: Boolean = false,
)
