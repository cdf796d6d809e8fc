package ir.braranix.app.features.messages.presentation.screen.privateChat

import ir.braranix.app.features.messages.domain.local.MessageStatus

/** One chat bubble. Carries the server id plus the client id and local status. */
data class ChatMessageUi(
    val key: String,
    val serverId: Long?,
    val clientId: String,
    val text: String,
    val sentAt: Long,
    val fromMe: Boolean,
    val status: MessageStatus = MessageStatus.SENT,
    val read: Boolean = false,
    val replyTo: ReplyUi? = null,
    val senderId: String = "",
)
