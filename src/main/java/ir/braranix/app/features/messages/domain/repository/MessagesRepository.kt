/*
 * Declares the server calls behind direct messages, each a suspend function. Every call except
 * markRead wraps its result in ApiResult, so markRead gives the caller no success or failure to
 * check.
 */
package ir.braranix.app.features.messages.domain.repository

import ir.braranix.app.core.network.ApiResult
import ir.braranix.app.shared.messages.ConversationDto
import ir.braranix.app.shared.messages.DirectMessageDto
import ir.braranix.app.shared.messages.MessagePageResponse
import ir.braranix.app.shared.messages.PresenceDto

/** The direct-message endpoints of the server. */
interface MessagesRepository {
    suspend fun listConversations(): ApiResult<List<ConversationDto>>

    suspend fun startConversation(peerTag: String?, peerUserId: String?): ApiResult<ConversationDto>

    /**
     * before and limit are both nullable, so a caller may leave out the cursor or the page size.
     */
    suspend fun messages(conversationId: String, before: String?, limit: Int?): ApiResult<MessagePageResponse>

    suspend fun presence(conversationId: String): ApiResult<PresenceDto>

    suspend fun send(conversationId: String, text: String, clientId: String, replyToId: String?): ApiResult<DirectMessageDto>

    suspend fun markRead(conversationId: String)
}
