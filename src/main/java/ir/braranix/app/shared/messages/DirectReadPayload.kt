package ir.braranix.app.shared.messages

import kotlinx.serialization.Serializable

/** Read receipt. */
@Serializable
data class DirectReadPayload(
    val conversationId: String,
    val readerId: String,
    val readAt: Long,
)
