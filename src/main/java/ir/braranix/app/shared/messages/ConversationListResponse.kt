package ir.braranix.app.shared.messages

import kotlinx.serialization.Serializable

/**
 * Serialized as a JSON object with a conversations field, not a bare array.
 */
@Serializable
data class ConversationListResponse(
    val conversations: List<ConversationDto>,
)
