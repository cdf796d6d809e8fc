package ir.braranix.app.features.messages.infrastructure.repository

import ir.braranix.app.core.network.ApiResult
import ir.braranix.app.features.messages.domain.local.CachedChat
import ir.braranix.app.features.messages.domain.local.ChatLocalStore
import ir.braranix.app.features.messages.domain.local.MessageStatus
import ir.braranix.app.features.messages.domain.repository.ChatRepository
import ir.braranix.app.features.messages.domain.repository.MessagesRepository
import ir.braranix.app.shared.messages.ConversationDto
import ir.braranix.app.shared.messages.DirectMessageDto
import ir.braranix.app.shared.messages.PresenceDto
import ir.braranix.app.shared.messages.ReplyPreviewDto
import kotlin.random.Random
import kotlin.time.Clock
import kotlin.time.ExperimentalTime
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import org.koin.core.annotation.Single

/**
 * Chat access backed by [ChatLocalStore]: reads come from the local store, refreshes pull from
 * [MessagesRepository] and write back, and sends go through the local outbox.
 * [presence] goes straight to the remote.
 */
@Single(binds = [ChatRepository::class])
class ChatRepositoryImpl(
    private val remote: MessagesRepository,
    private val store: ChatLocalStore,
) : ChatRepository {

    override suspend fun bindOwner(userId: String) = store.bindOwner(userId)

    override suspend fun ownerId(): String? = store.ownerId()

    override fun observeConversations(): Flow<List<ConversationDto>> = store.observeConversations()

    override suspend fun refreshConversations(): ApiResult<Unit> =
        when (val r = remote.listConversations()) {
            is ApiResult.Success -> {
                // Replaces the whole local list, then overwrites the peer state for each returned
                // conversation.
                store.replaceConversations(r.data)
                // The peer-read marker and blocked flag arrive on the conversation DTO; seed them locally.
                r.data.forEach {
                    store.setPeerReadAt(it.id, it.peerReadAt)
                    store.setPeerBlocked(it.id, it.blockedByMe)
                }
                ApiResult.Success(Unit)
            }

            is ApiResult.ServerError -> r
            is ApiResult.NetworkError -> r
        }

    override fun observeChat(conversationId: String): Flow<CachedChat?> =
        store.observeChat(conversationId)

    override suspend fun refreshLatest(conversationId: String): ApiResult<Unit> =
        when (val r = remote.messages(conversationId, before = null, limit = PAGE_SIZE)) {
            is ApiResult.Success -> {
                store.saveLatestPage(conversationId, r.data.messages, r.data.nextCursor)
                // Seed peer read/blocked state from the page response.
                store.setPeerReadAt(conversationId, r.data.peerReadAt)
                store.setPeerBlocked(conversationId, r.data.blockedByMe)
                ApiResult.Success(Unit)
            }

            is ApiResult.ServerError -> r
            is ApiResult.NetworkError -> r
        }

    override suspend fun loadOlder(conversationId: String): ApiResult<Unit> {
        // A null cursor means the oldest page is already stored, so no request is made and the
        // result is still Success.
        val before = store.olderCursor(conversationId)
            ?: return ApiResult.Success(Unit) // no more pages
        return when (val r = remote.messages(conversationId, before = before, limit = PAGE_SIZE)) {
            is ApiResult.Success -> {
                store.saveOlderPage(conversationId, r.data.messages, r.data.nextCursor)
                ApiResult.Success(Unit)
            }

            is ApiResult.ServerError -> r
            is ApiResult.NetworkError -> r
        }
    }

    override suspend fun startConversation(
        peerTag: String?,
        peerUserId: String?,
    ): ApiResult<ConversationDto> = when (val r = remote.startConversation(peerTag, peerUserId)) {
        is ApiResult.Success -> {
            // Store the peer read/blocked state of the started conversation.
            store.setPeerReadAt(r.data.id, r.data.peerReadAt)
            store.setPeerBlocked(r.data.id, r.data.blockedByMe)
            r
        }

        else -> r
    }

    @OptIn(ExperimentalTime::class)
    override suspend fun send(
        conversationId: String,
        text: String,
        replyTo: ReplyPreviewDto?,
    ): String? {
        val body = text.trim()
        val ownerId = store.ownerId()
        // Blank text or no bound owner stores nothing and returns null, the same value a
        // successful send returns.
        if (body.isEmpty() || ownerId == null) return null

        // Epoch millis plus a non-negative random Int, such as "<millis>-48213". The same id keys
        // the outbox row and is sent as the message's clientId.
        val clientId = "${Clock.System.now().toEpochMilliseconds()}-${Random.nextInt(0, Int.MAX_VALUE)}"
        val now = Clock.System.now().toEpochMilliseconds()

        // Outbox first, then deliver.
        store.insertPending(
            conversationId = conversationId,
            senderId = ownerId,
            clientId = clientId,
            text = body,
            sentAt = now,
            replyTo = replyTo,
        )
        // The row is written before delivery, so a failed send stays in the outbox with FAILED
        // status and retry can resend it.
        return deliver(conversationId, clientId, body, replyTo)
    }

    override suspend fun retry(conversationId: String, clientId: String): String? {
        // With no pending row for this clientId there is nothing to resend, and the method returns
        // null.
        val body = store.pendingText(conversationId, clientId) ?: return null
        val replyTo = store.pendingReply(conversationId, clientId)
        return deliver(conversationId, clientId, body, replyTo)
    }

    /**
     * Pushes one outbox row to the server. On success the server message is applied to the
     * store; on any failure the row is marked [MessageStatus.FAILED]. Returns the server error
     * message for server errors; network failures return null.
     */
    private suspend fun deliver(
        conversationId: String,
        clientId: String,
        body: String,
        replyTo: ReplyPreviewDto?,
    ): String? = withContext(NonCancellable) {
        // Runs under NonCancellable so that once delivery starts, the row always ends in a final
        // state. Without it, a cancelled caller could leave the row stuck in SENDING.
        store.setStatus(conversationId, clientId, MessageStatus.SENDING)
        // Only the replied-to message id goes to the server; the full preview is kept locally in
        // the outbox row.
        when (val r = remote.send(conversationId, body, clientId = clientId, replyToId = replyTo?.messageId)) {
            is ApiResult.Success -> {
                store.applyServerMessage(r.data)
                null
            }

            is ApiResult.ServerError -> {
                store.setStatus(conversationId, clientId, MessageStatus.FAILED)
                r.message
            }

            is ApiResult.NetworkError -> {
                store.setStatus(conversationId, clientId, MessageStatus.FAILED)
                null
            }
        }
    }

    override suspend fun setPeerBlocked(conversationId: String, blocked: Boolean) =
        store.setPeerBlocked(conversationId, blocked)

    override suspend fun markRead(conversationId: String) {
        // The local unread state clears even if the remote call fails, and the remote result is
        // ignored.
        store.markConversationRead(conversationId)
        remote.markRead(conversationId)
    }

    override suspend fun onPeerRead(conversationId: String, readAt: Long) =
        store.setPeerReadAt(conversationId, readAt)

    /**
     * Not cached; each call hits the remote.
     */
    override suspend fun presence(conversationId: String): ApiResult<PresenceDto> =
        remote.presence(conversationId)

    override suspend fun onIncoming(message: DirectMessageDto): Boolean =
        store.applyServerMessage(message)

    private companion object {
        // Shared by refreshLatest and loadOlder, so both page sizes change together.
        const val PAGE_SIZE = 30
    }
}
