/*
 * Calls the conversation endpoints under apiV1BaseUrl through the injected Ktor HttpClient, one
 * request per method. Every method except markRead runs its request inside safeCall, decodes the
 * body as an ApiResponse of the expected payload and returns an ApiResult. markRead returns
 * nothing. The injected client is the only state kept, so calls can be made in any order.
 */
package ir.braranix.app.features.messages.infrastructure.repository

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType
import ir.braranix.app.core.network.ApiResult
import ir.braranix.app.core.network.apiV1BaseUrl
import ir.braranix.app.core.network.safeCall
import ir.braranix.app.features.messages.domain.repository.MessagesRepository
import ir.braranix.app.shared.common.ApiResponse
import ir.braranix.app.shared.messages.ConversationDto
import ir.braranix.app.shared.messages.ConversationListResponse
import ir.braranix.app.shared.messages.DirectMessageDto
import ir.braranix.app.shared.messages.MessagePageResponse
import ir.braranix.app.shared.messages.PresenceDto
import ir.braranix.app.shared.messages.SendDirectMessageRequest
import ir.braranix.app.shared.messages.StartConversationRequest
import org.koin.core.annotation.Single

/**
 * Koin creates a single instance and supplies it wherever MessagesRepository is requested.
 */
@Single(binds = [MessagesRepository::class])
class MessagesRepositoryImpl(
    private val client: HttpClient,
) : MessagesRepository {

    /**
     * A Success is rebuilt around only the conversations field of the response, while the two
     * error kinds are passed back as they came from safeCall.
     */
    override suspend fun listConversations(): ApiResult<List<ConversationDto>> =
        safeCall {
            client.get(apiV1BaseUrl + "/conversations").body<ApiResponse<ConversationListResponse>>()
        }.let { result ->
            when (result) {
                is ApiResult.Success -> ApiResult.Success(result.data.conversations)
                is ApiResult.ServerError -> result
                is ApiResult.NetworkError -> result
            }
        }

    override suspend fun startConversation(
        peerTag: String?,
        peerUserId: String?,
    ): ApiResult<ConversationDto> = safeCall {
        // Both peer identifiers are nullable and are sent as given, and this method does not check
        // that either one is set.
        client.post(apiV1BaseUrl + "/conversations") {
            contentType(ContentType.Application.Json)
            setBody(StartConversationRequest(peerTag = peerTag, peerUserId = peerUserId))
        }.body<ApiResponse<ConversationDto>>()
    }

    override suspend fun messages(
        conversationId: String,
        before: String?,
        limit: Int?,
    ): ApiResult<MessagePageResponse> = safeCall {
        client.get(apiV1BaseUrl + "/conversations/$conversationId/messages") {
            // A null before or limit leaves that query parameter out of the URL entirely.
            before?.let { parameter("before", it) }
            limit?.let { parameter("limit", it) }
        }.body<ApiResponse<MessagePageResponse>>()
    }

    override suspend fun presence(conversationId: String): ApiResult<PresenceDto> =
        safeCall {
            client.get(apiV1BaseUrl + "/conversations/$conversationId/presence")
                .body<ApiResponse<PresenceDto>>()
        }

    override suspend fun send(
        conversationId: String,
        text: String,
        clientId: String,
        replyToId: String?,
    ): ApiResult<DirectMessageDto> = safeCall {
        // The clientId goes in the JSON body alongside the text and the optional replyToId.
        client.post(apiV1BaseUrl + "/conversations/$conversationId/messages") {
            contentType(ContentType.Application.Json)
            setBody(
                SendDirectMessageRequest(
                    text = text,
                    clientId = clientId,
                    replyToId = replyToId,
                ),
            )
        }.body<ApiResponse<DirectMessageDto>>()
    }

    /**
     * Any Exception from the request is caught and dropped, and the response is not inspected, so
     * callers cannot tell whether the read mark was accepted.
     */
    override suspend fun markRead(conversationId: String) {
        // Failures are ignored.
        try {
            client.post(apiV1BaseUrl + "/conversations/$conversationId/read")
        } catch (e: Exception) {
        }
    }
}
