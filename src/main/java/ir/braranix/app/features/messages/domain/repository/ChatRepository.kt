/*
 * Declares the chat data calls the screens use: reads come as flows, while writes and fetches are
 * suspend calls. The refresh calls and loadOlder return ApiResult<Unit> and carry no data, so what
 * they fetch reaches a screen only through the observe flows. send and retry return a string to
 * display rather than an ApiResult.
 */
package ir.braranix.app.features.messages.domain.repository

import ir.braranix.app.core.network.ApiResult
import ir.braranix.app.features.messages.domain.local.CachedChat
import ir.braranix.app.shared.messages.ConversationDto
import ir.braranix.app.shared.messages.DirectMessageDto
import ir.braranix.app.shared.messages.PresenceDto
import ir.braranix.app.shared.messages.ReplyPreviewDto
import kotlinx.coroutines.flow.Flow

/** Chats as the screens see them: the local cache, kept in step with the server. */
interface ChatRepository {
    /**
     * Sets whose data the other calls act on; ownerId reads it back and is null when none is
     * known.
     */
    suspend fun bindOwner(userId: String)

    suspend fun ownerId(): String?

    fun observeConversations(): Flow<List<ConversationDto>>

    suspend fun refreshConversations(): ApiResult<Unit>

    fun observeChat(conversationId: String): Flow<CachedChat?>

    suspend fun refreshLatest(conversationId: String): ApiResult<Unit>

    /**
     * Like the refreshes, this returns only success or failure; older messages arrive through
     * observeChat.
     */
    suspend fun loadOlder(conversationId: String): ApiResult<Unit>

    /**
     * Both peer fields are nullable, so a caller can name the peer by tag or by user id.
     */
    suspend fun startConversation(peerTag: String?, peerUserId: String?): ApiResult<ConversationDto>

    /** Stores the message in the outbox and sends it; returns an error message to show, if any. */
    suspend fun send(conversationId: String, text: String, replyTo: ReplyPreviewDto?): String?

    /** Sends the outbox message [clientId] again; returns an error message to show, if any. */
    suspend fun retry(conversationId: String, clientId: String): String?

    suspend fun setPeerBlocked(conversationId: String, blocked: Boolean)

    suspend fun markRead(conversationId: String)

    suspend fun onPeerRead(conversationId: String, readAt: Long)

    suspend fun presence(conversationId: String): ApiResult<PresenceDto>

    /** Applies a message from the chat socket; false when its conversation isn't cached. */
    suspend fun onIncoming(message: DirectMessageDto): Boolean
}
