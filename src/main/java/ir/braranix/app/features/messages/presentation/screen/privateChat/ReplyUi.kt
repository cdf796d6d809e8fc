/*
 * Holds a quoted message's id, display sender name and text for a reply.
 */
package ir.braranix.app.features.messages.presentation.screen.privateChat

data class ReplyUi(
    val messageId: String,
    val senderName: String,
    val text: String,
)
