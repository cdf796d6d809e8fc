package ir.braranix.app.features.messages.infrastructure.local

import ir.braranix.app.features.messages.domain.local.CachedChat
import ir.braranix.app.features.messages.domain.local.ChatLocalStore
import ir.braranix.app.features.messages.domain.local.MessageStatus
import ir.braranix.app.features.messages.domain.local.StoredMessage
import ir.braranix.app.shared.messages.ConversationDto
import ir.braranix.app.shared.messages.DirectMessageDto
import ir.braranix.app.shared.messages.ReplyPreviewDto
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Volatile [ChatLocalStore] that keeps everything in memory, so chat history
 * does not survive an app restart.
 */
class InMemoryChatLocalStore : ChatLocalStore {

    private val data = MutableStateFlow(Data())
    private val mutex = Mutex()

    /**
     * Writers are serialized, so no update is lost. Readers take data.value without the lock.
     */
    private suspend fun mutate(block: Data.() -> Data): Unit = mutex.withLock {
        data.value = block(data.value)
    }

    override suspend fun ownerId(): String? = data.value.owner

    override suspend fun bindOwner(userId: String?) = mutate {
        // A different user wipes all data. Any SENDING message left over is marked FAILED, so none
        // stays in flight after binding.
        val d = if (owner != null && owner != userId) Data() else this
        d.copy(
            owner = userId,
            messages = d.messages.mapValues { (_, msgs) ->
                msgs.map { if (it.status == MessageStatus.SENDING) it.copy(status = MessageStatus.FAILED) else it }
            },
        )
    }

    override fun observeConversations(): Flow<List<ConversationDto>> =
        data.map { d -> d.conversations.values.sortedByDescending { it.lastMessageAt ?: 0L } }
            .distinctUntilChanged()

    override suspend fun replaceConversations(conversations: List<ConversationDto>) =
        mutate { copy(conversations = conversations.associateBy { it.id }) }

    override fun observeChat(conversationId: String): Flow<CachedChat> =
        data.map { d ->
            val msgs = d.messages[conversationId].orEmpty()
            CachedChat(
                messages = msgs.sorted(),
                hasOlder = d.chatState[conversationId]?.hasOlder ?: false,
                peerReadAt = d.peerRead[conversationId],
                peerBlocked = conversationId in d.blocked,
            )
        }.distinctUntilChanged()

    // Newest first: pending sends (no id) at the top by time, then server
    // messages by id.
    private fun List<StoredMessage>.sorted(): List<StoredMessage> {
        val pending = filter { it.serverId == null }.sortedByDescending { it.sentAt }
        val confirmed = filter { it.serverId != null }.sortedByDescending { it.serverId }
        return pending + confirmed
    }

    override suspend fun newestServerId(conversationId: String): Long? =
        data.value.messages[conversationId].orEmpty().mapNotNull { it.serverId }.maxOrNull()

    override suspend fun olderCursor(conversationId: String): String? =
        data.value.chatState[conversationId]?.takeIf { it.hasOlder }?.cursor

    private fun DirectMessageDto.toStored() = StoredMessage(
        conversationId = conversationId,
        clientId = clientId,
        serverId = id.toLong(),
        senderId = senderId,
        text = text,
        sentAt = sentAt,
        status = MessageStatus.SENT,
        replyTo = replyTo,
    )

    private fun merge(existing: List<StoredMessage>, incoming: List<DirectMessageDto>): List<StoredMessage> {
        // Incoming messages replace existing ones with the same sender and client id, turning a
        // pending send into SENT. Among duplicates in incoming, the last one wins. The order is
        // lost here, and observeChat sorts again.
        val keyed = existing.associateBy { it.senderId to it.clientId }.toMutableMap()
        incoming.forEach { keyed[it.senderId to it.clientId] = it.toStored() }
        return keyed.values.toList()
    }

    override suspend fun saveLatestPage(
        conversationId: String,
        messages: List<DirectMessageDto>,
        nextCursor: String?,
    ) = mutate {
        var existing = this.messages[conversationId].orEmpty()
        val newestKept = existing.mapNotNull { it.serverId }.maxOrNull()
        val oldestIncoming = messages.minOfOrNull { it.id.toLong() }
        // A gap between the kept history and the new page drops the kept server messages.
        val replacing = newestKept != null && oldestIncoming != null
            && oldestIncoming > newestKept && nextCursor != null
        // Pending sends (serverId null) survive the replacement.
        if (replacing) existing = existing.filter { it.serverId == null }
        // Refreshing the latest page keeps the existing pagination, so older pages already loaded
        // are not fetched again.
        val state = if (!replacing && conversationId in chatState) {
            chatState.getValue(conversationId)
        } else {
            ChatState(cursor = nextCursor, hasOlder = nextCursor != null)
        }
        copy(
            messages = this.messages + (conversationId to merge(existing, messages)),
            chatState = chatState + (conversationId to state),
        )
    }

    override suspend fun saveOlderPage(
        conversationId: String,
        messages: List<DirectMessageDto>,
        nextCursor: String?,
    ) = mutate {
        // Each older page sets the cursor, so a null nextCursor ends paging.
        copy(
            messages = this.messages + (conversationId to merge(this.messages[conversationId].orEmpty(), messages)),
            chatState = chatState + (conversationId to ChatState(
                cursor = nextCursor,
                hasOlder = nextCursor != null,
            )),
        )
    }

    override suspend fun insertPending(
        conversationId: String,
        senderId: String,
        clientId: String,
        text: String,
        sentAt: Long,
        replyTo: ReplyPreviewDto?,
    ) = mutate {
        val messageList = messages[conversationId].orEmpty()
        val next = messageList + StoredMessage(
            conversationId = conversationId,
            clientId = clientId,
            serverId = null,
            senderId = senderId,
            text = text,
            sentAt = sentAt,
            status = MessageStatus.SENDING,
            replyTo = replyTo,
        )
        copy(messages = messages + (conversationId to next))
    }

    override suspend fun setStatus(conversationId: String, clientId: String, status: MessageStatus) =
        mutate {
            val messageList = messages[conversationId].orEmpty().map {
                // Only pending messages are changed; a confirmed message with the same clientId
                // keeps its status.
                if (it.clientId == clientId && it.serverId == null) it.copy(status = status) else it
            }
            copy(messages = messages + (conversationId to messageList))
        }

    override suspend fun pendingText(conversationId: String, clientId: String): String? =
        data.value.messages[conversationId].orEmpty()
            .firstOrNull { it.clientId == clientId && it.serverId == null }?.text

    override suspend fun pendingReply(conversationId: String, clientId: String): ReplyPreviewDto? =
        data.value.messages[conversationId].orEmpty()
            .firstOrNull { it.clientId == clientId && it.serverId == null }?.replyTo

    /**
     * Locks directly instead of going through mutate because it returns a value. The result tells
     * whether the conversation is already in the list; the message is stored either way.
     */
    override suspend fun applyServerMessage(message: DirectMessageDto): Boolean = mutex.withLock {
        val d = data.value
        var next = d
        val messages = d.messages[message.conversationId].orEmpty()
        // Messages are matched by sender and client id. A match without a serverId is a pending
        // send being confirmed: it is replaced, but it is not counted as unread.
        val known = messages.firstOrNull { it.senderId == message.senderId && it.clientId == message.clientId }
        // A message that already has a serverId is left as it is, so a repeated delivery changes
        // nothing.
        val alreadyConfirmed = known?.serverId != null
        val newToDevice = known == null
        if (!alreadyConfirmed) {
            next = next.copy(messages = next.messages + (message.conversationId to merge(messages, listOf(message))))
        }
        val conv = next.conversations[message.conversationId]
        if (conv != null && !alreadyConfirmed) {
            val mine = message.senderId == d.owner
            // The preview only moves forward in time. For example, with lastMessageAt 2000 and an
            // incoming sentAt of 1500, the text, sender and time stay the same, but the unread
            // count can still go up.
            val keepLast = (conv.lastMessageAt ?: 0L) > message.sentAt
            next = next.copy(conversations = next.conversations + (conv.id to conv.copy(
                lastMessageText = if (keepLast) conv.lastMessageText else message.text,
                lastMessageFromMe = if (keepLast) conv.lastMessageFromMe else mine,
                lastMessageAt = if (keepLast) conv.lastMessageAt else message.sentAt,
                unreadCount = conv.unreadCount + if (newToDevice && !mine) 1 else 0,
            )))
        }
        data.value = next
        conv != null
    }

    override suspend fun markConversationRead(conversationId: String) = mutate {
        // An unknown conversation leaves the state unchanged.
        val conv = conversations[conversationId] ?: return@mutate this
        copy(conversations = conversations + (conversationId to conv.copy(unreadCount = 0)))
    }

    override suspend fun setPeerReadAt(conversationId: String, readAt: Long?) = mutate {
        // The read time only moves forward. A null or an earlier readAt is ignored.
        if (readAt != null && readAt > (peerRead[conversationId] ?: Long.MIN_VALUE)) {
            copy(peerRead = peerRead + (conversationId to readAt))
        } else this
    }

    override suspend fun setPeerBlocked(conversationId: String, blocked: Boolean) = mutate {
        copy(blocked = if (blocked) this.blocked + conversationId else this.blocked - conversationId)
    }

    override suspend fun clear() = mutate { Data() }

    private data class ChatState(val cursor: String?, val hasOlder: Boolean)

    private data class Data(
        val owner: String? = null,
        val conversations: Map<String, ConversationDto> = emptyMap(),
        val messages: Map<String, List<StoredMessage>> = emptyMap(),
        val chatState: Map<String, ChatState> = emptyMap(),
        val peerRead: Map<String, Long> = emptyMap(),
        val blocked: Set<String> = emptySet(),
    )
}
