package ir.braranix.app.shared.messages

import kotlinx.serialization.Serializable

/** Typing indicator. [userId] is the typist's id. */
@Serializable
data class DirectTypingPayload(
    val conversationId: String,
    val userId: String,
)
