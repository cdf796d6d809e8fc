/*
 * Models each kind of chat-channel event as a member of a sealed interface, so a when over
 * ChatSocketEvent can cover every case without an else branch.
 */
package ir.braranix.app.features.messages.domain

import ir.braranix.app.shared.friends.FriendDto
import ir.braranix.app.shared.messages.DirectMessageDto

/** Events received on the chat channel. */
sealed interface ChatSocketEvent {
    data class MessageReceived(val message: DirectMessageDto) : ChatSocketEvent

    /**
     * Carries which user read the conversation and when, as a Long.
     */
    data class ConversationRead(
        val conversationId: String,
        val readerId: String,
        val readAt: Long,
    ) : ChatSocketEvent

    data class PeerTyping(val conversationId: String, val userId: String) : ChatSocketEvent

    data class FriendAccepted(val user: FriendDto) : ChatSocketEvent

    data class FriendRequestReceived(val user: FriendDto) : ChatSocketEvent

    /** The channel connected. */
    data object Connected : ChatSocketEvent
}
