package ir.braranix.app.shared.messages

import kotlinx.serialization.Serializable

/** Short preview of the message a new message is replying to. */
@Serializable
data class ReplyPreviewDto(
    val messageId: String,
    val senderId: String,
    val text: String
)
