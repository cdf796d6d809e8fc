/*
 * Holds one cached message; clientId is always set, while serverId is nullable and may be absent.
 */
package ir.braranix.app.features.messages.domain.local

import ir.braranix.app.shared.messages.ReplyPreviewDto

data class StoredMessage(
    val conversationId: String,
    val clientId: String,
    val serverId: Long?,
    val senderId: String,
    val text: String,
    val sentAt: Long,
    val status: MessageStatus,
    val replyTo: ReplyPreviewDto? = null,
)
