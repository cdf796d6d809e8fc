package ir.braranix.app.shared.rooms

import kotlinx.serialization.Serializable

/** One chat message. */
@Serializable
data class ChatMessageDto(
    val id: String,
    val senderId: String,
    val senderName: String,
    val text: String,
    val sentAt: Long,
    val avatarId: String = "",
)
