package ir.braranix.app.shared.messages

import kotlinx.serialization.Serializable

/** Request to send a direct message, optionally as a reply to another message. */
@Serializable
data class SendDirectMessageRequest(
    val text: String,
    val clientId: String,
    val replyToId: String? = null
)
