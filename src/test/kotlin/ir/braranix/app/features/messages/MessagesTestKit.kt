/*
 * Supplies the scripted collaborators and builders shared by the messages tests. ScriptedMessages
 * stands in for the REST repository: it answers from fields the test sets and records each call as
 * a string. ScriptedChatEvents stands in for the socket: events are pushed into a shared flow and
 * typing signals are recorded. fake builds a reflective proxy for other interfaces. idle and
 * idleFor drain Robolectric's main looper, where the view models run their coroutines.
 */
package ir.braranix.app.features.messages

import ir.braranix.app.core.network.ApiResult
import ir.braranix.app.features.messages.domain.ChatEventSource
import ir.braranix.app.features.messages.domain.ChatSocketEvent
import ir.braranix.app.features.messages.domain.repository.MessagesRepository
import ir.braranix.app.shared.messages.ConversationDto
import ir.braranix.app.shared.messages.ConversationPeerDto
import ir.braranix.app.shared.messages.DirectMessageDto
import ir.braranix.app.shared.messages.MessagePageResponse
import ir.braranix.app.shared.messages.PresenceDto
import ir.braranix.app.shared.messages.ReplyPreviewDto
import java.io.IOException
import java.lang.reflect.Proxy
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow

/** The server's direct-message endpoints, answering from what the test scripts and recording each call. */
class ScriptedMessages : MessagesRepository {
    /**
     * Each entry uses a fixed per-method format, such as "messages c1 before=null" or "send hi
     * clientId=x replyTo=null", and tests compare these strings exactly.
     */
    val calls = mutableListOf<String>()
    val sent = mutableListOf<DirectMessageDto>()
    var conversations: List<ConversationDto> = emptyList()
    /** Pages by `before` cursor (null = newest page). */
    val pages = mutableMapOf<String?, MessagePageResponse>()
    var presence: ApiResult<PresenceDto> = ApiResult.Success(PresenceDto(online = false))
    /** While false, sends fail as if the server were down. */
    var reachable = true
    /**
     * Assigned ids count up from 100: the first send gets id "100", the next "101".
     */
    private var nextId = 100L

    override suspend fun listConversations(): ApiResult<List<ConversationDto>> {
        calls += "list"
        // reachable also governs listing, so setting it to false makes a refresh fail as well.
        return if (reachable) ApiResult.Success(conversations) else ApiResult.NetworkError(IOException("server down"))
    }

    override suspend fun startConversation(peerTag: String?, peerUserId: String?): ApiResult<ConversationDto> =
        error("unused")

    /**
     * limit is ignored; the page is chosen by cursor alone.
     */
    override suspend fun messages(conversationId: String, before: String?, limit: Int?): ApiResult<MessagePageResponse> {
        calls += "messages $conversationId before=$before"
        return ApiResult.Success(pages[before] ?: MessagePageResponse(emptyList()))
    }

    override suspend fun presence(conversationId: String): ApiResult<PresenceDto> = presence

    override suspend fun send(conversationId: String, text: String, clientId: String, replyToId: String?): ApiResult<DirectMessageDto> {
        calls += "send $text clientId=$clientId replyTo=$replyToId"
        if (!reachable) return ApiResult.NetworkError(IOException("server down"))
        // Like the server, the reply carries a preview of the quoted message.
        val quoted = pages.values.flatMap { it.messages }.firstOrNull { it.id == replyToId }
        // The id is read before the increment and sentAt after it. The first send gets id "100"
        // and sentAt 10_000 + 101 = 10_101, with sender "me".
        val message = DirectMessageDto(
            (nextId++).toString(), conversationId, "me", text, clientId, 10_000L + nextId,
            quoted?.let { ReplyPreviewDto(it.id, it.senderId, it.text.take(100)) },
        )
        sent += message
        return ApiResult.Success(message)
    }

    override suspend fun markRead(conversationId: String) {
        calls += "read $conversationId"
    }
}

/** The chat socket as the screens see it: the test pushes events and reads the typing signals sent. */
class ScriptedChatEvents : ChatEventSource {
    /**
     * This is a hot flow with no replay, so an event emitted before the view model collects is
     * lost. The extra buffer of 16 lets tryEmit succeed while collectors lag behind.
     */
    val events = MutableSharedFlow<ChatSocketEvent>(extraBufferCapacity = 16)
    val typing = mutableListOf<String>()

    override fun events(): Flow<ChatSocketEvent> = events

    override fun sendTyping(conversationId: String) {
        typing += conversationId
    }
}

/**
 * Every conversation gets lastMessageAt 1_000, so a later live message sorts above it. The tag
 * defaults to "TAG" plus the peer id, for example "TAGu2".
 */
fun conversation(id: String, peerId: String, name: String, lastText: String? = null, unread: Int = 0, tag: String = "TAG$peerId") =
    ConversationDto(id, ConversationPeerDto(peerId, name, "2", tag), lastText, lastMessageAt = 1_000L, unreadCount = unread)

/**
 * clientId is "client-" plus the id and sentAt defaults to id × 1_000. message(4, …) therefore
 * carries "client-4" and 4_000, which lets a server copy match a pending send created with
 * "client-4".
 */
fun message(id: Long, conversationId: String, senderId: String, text: String, sentAt: Long = id * 1_000L) =
    DirectMessageDto(id.toString(), conversationId, senderId, text, "client-$id", sentAt)

/**
 * An implementation of [T] whose members answer from [answers] by name (suspend members too, as they
 * answer at once); any other member fails the test.
 */
inline fun <reified T> fake(vararg answers: Pair<String, Any?>): T {
    // toMap keeps the last answer for a repeated name. The handler returns the value directly, so
    // a suspend member completes at once without suspending. equals, hashCode and toString also
    // reach the handler and fail unless answered.
    val byName = answers.toMap()
    return Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, method, _ ->
        if (method.name in byName) byName[method.name] else error("unexpected call ${method.name}")
    } as T
}

/** Runs what the main looper has due (view models launch on the main dispatcher). */
fun idle() = org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle()

/**
 * Advances the looper clock by ms and runs the tasks that become due, such as delayed retries or
 * debounces.
 */
fun idleFor(ms: Long) =
    org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms))
