package ir.braranix.app.shared.messages

import kotlinx.serialization.Serializable

/**
 * One page of messages. [nextCursor] is the cursor for the next page; `null` means there are no
 * more pages. [peerReadAt] is the peer's read-receipt watermark, if any. [blockedByMe] tells the
 * caller whether they've blocked the peer.
 */
@Serializable
data class MessagePageResponse(
    val messages: List<DirectMessageDto>,
    val nextCursor: String? = null,
    val peerReadAt: Long? = null,
    val blockedByMe: Boolean = false,
)
