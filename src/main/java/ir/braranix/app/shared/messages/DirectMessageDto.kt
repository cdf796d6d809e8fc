package ir.braranix.app.shared.messages

import kotlinx.serialization.Serializable

/**
 * replyTo defaults to null, so payloads without it decode as non-replies.
 */
@Serializable
data class DirectMessageDto(
    val id: String,
    val conversationId: String,
    val senderId: String,
    val text: String,
    val clientId: String,
    val sentAt: Long,
    // Snapshot of the parent message, or null if this isn't a reply.
    val replyTo: ReplyPreviewDto? = null,
)
