package ir.braranix.app.shared.rooms

import kotlinx.serialization.Serializable

/**
 * Payload for sending a chat message: free [text] or the id of a preset message.
 */
@Serializable
data class ChatSendPayload(
    val text: String = "",
    val presetId: String? = null,
)
