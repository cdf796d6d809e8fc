/*
 * Declares the local cache operations for conversations and messages, tied to whichever user is
 * bound. Callers observe single chats and the conversation list as flows, store server pages and
 * live messages, and track locally sent messages by client id through their send status.
 */
package ir.braranix.app.features.messages.domain.local

import ir.braranix.app.shared.messages.ConversationDto
import ir.braranix.app.shared.messages.DirectMessageDto
import ir.braranix.app.shared.messages.ReplyPreviewDto
import kotlinx.coroutines.flow.Flow

/** Local cache contract for messages, bound to an owner user. */
interface ChatLocalStore {
    /**
     * userId is nullable, so binding accepts no owner.
     */
    suspend fun bindOwner(userId: String?)

    suspend fun ownerId(): String?

    suspend fun clear()

    fun observeChat(conversationId: String): Flow<CachedChat>

    fun observeConversations(): Flow<List<ConversationDto>>

    suspend fun replaceConversations(conversations: List<ConversationDto>)

    suspend fun newestServerId(conversationId: String): Long?

    suspend fun olderCursor(conversationId: String): String?

    suspend fun applyServerMessage(message: DirectMessageDto): Boolean

    /**
     * nextCursor is nullable here and in saveOlderPage; olderCursor reads back a String? per
     * conversation for paging.
     */
    suspend fun saveLatestPage(conversationId: String, messages: List<DirectMessageDto>, nextCursor: String?)

    suspend fun saveOlderPage(conversationId: String, messages: List<DirectMessageDto>, nextCursor: String?)

    /**
     * Pending messages are keyed by conversationId plus clientId, the same pair that setStatus,
     * pendingText and pendingReply take.
     */
    suspend fun insertPending(
        conversationId: String,
        senderId: String,
        clientId: String,
        text: String,
        sentAt: Long,
        replyTo: ReplyPreviewDto? = null,
    )

    suspend fun setStatus(conversationId: String, clientId: String, status: MessageStatus)

    /**
     * readAt is nullable, so the peer-read time can be cleared.
     */
    suspend fun setPeerReadAt(conversationId: String, readAt: Long?)

    suspend fun markConversationRead(conversationId: String)

    suspend fun pendingText(conversationId: String, clientId: String): String?

    suspend fun pendingReply(conversationId: String, clientId: String): ReplyPreviewDto?

    suspend fun setPeerBlocked(conversationId: String, blocked: Boolean)
}
