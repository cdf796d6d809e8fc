/*
 * Keeps a per-user SQLite cache of conversations, messages, paging cursors, peer read times and
 * peer block flags behind the ChatLocalStore interface. Every access goes through one connection
 * guarded by a mutex: reads use db, and writes use write, which wraps the work in a transaction
 * and then bumps a counter. The two observe flows re-run their queries each time that counter
 * emits and drop results equal to the previous one. Local sends are stored as rows with a null
 * server_id, and a server copy with the same conversation, sender and client id later turns them
 * into confirmed rows in place.
 */
package ir.braranix.app.features.messages.infrastructure.local

import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import androidx.sqlite.driver.bundled.BundledSQLiteDriver
import androidx.sqlite.execSQL
import ir.braranix.app.features.messages.domain.local.CachedChat
import ir.braranix.app.features.messages.domain.local.ChatLocalStore
import ir.braranix.app.features.messages.domain.local.MessageStatus
import ir.braranix.app.features.messages.domain.local.StoredMessage
import ir.braranix.app.shared.messages.ConversationDto
import ir.braranix.app.shared.messages.ConversationPeerDto
import ir.braranix.app.shared.messages.DirectMessageDto
import ir.braranix.app.shared.messages.ReplyPreviewDto
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * The database at path is opened and migrated inside the constructor, so construction does
 * blocking I/O on the calling thread.
 */
class SqliteChatLocalStore(path: String) : ChatLocalStore {

    private val connection = BundledSQLiteDriver().open(path).also { migrate(it) }
    /**
     * Serializes all use of the single connection. Blocks passed to db or write are plain
     * functions, so nested lookups call the connection extensions (such as newestServerId0)
     * instead of db.
     */
    private val mutex = Mutex()
    /**
     * The counter's value is never read, only its emissions. A StateFlow conflates, so several
     * quick writes may trigger a single re-query.
     */
    private val changes = MutableStateFlow(0)

    /**
     * The lock is held across the dispatcher switch, so two blocks never run on the connection at
     * once.
     */
    private suspend fun <T> db(block: (SQLiteConnection) -> T): T = mutex.withLock {
        withContext(Dispatchers.Default) { block(connection) }
    }

    /**
     * If the block throws, the transaction is rolled back, the error is rethrown and the counter
     * is not bumped. A commit bumps it even when no row changed.
     */
    private suspend fun <T> write(block: (SQLiteConnection) -> T): T {
        val result = db { conn ->
            // BEGIN IMMEDIATE takes the write lock at the start of the transaction.
            conn.execSQL("BEGIN IMMEDIATE")
            try {
                val value = block(conn)
                conn.execSQL("COMMIT")
                value
            } catch (error: Throwable) {
                // A failing ROLLBACK is swallowed so that it cannot replace the original error.
                runCatching { conn.execSQL("ROLLBACK") }
                throw error
            }
        }
        // The counter is bumped after the lock is released, so observers re-query only committed
        // data.
        changes.update { it + 1 }
        return result
    }

    override suspend fun ownerId(): String? = db { it.meta("owner") }

    /**
     * Example: owner "a" then bindOwner("b") wipes everything and stores "b"; bindOwner(null) with
     * owner "a" wipes and leaves no owner. Binding the same user, or binding with no owner stored,
     * keeps the cache. The SENDING to FAILED reset runs on every call.
     */
    override suspend fun bindOwner(userId: String?) = write { c ->
        val current = c.meta("owner")
        // Another user's cached data is dropped.
        if (current != null && current != userId) c.wipe()
        // This must come after wipe, which also deletes meta and so the owner row. A null owner
        // leaves no row, so ownerId() reads null.
        userId?.let { c.setMeta("owner", it) }
        // Messages still marked as sending are marked as failed.
        c.exec(
            "UPDATE message SET status = ? WHERE status = ?",
            MessageStatus.FAILED.ordinal.toLong(),
            MessageStatus.SENDING.ordinal.toLong(),
        )
    }

    /**
     * SQLite sorts NULL below any value, so conversations without last_at come last.
     */
    override fun observeConversations(): Flow<List<ConversationDto>> = changes.map {
        db { c ->
            c.query("SELECT * FROM conversation ORDER BY last_at DESC") { it.toConversation() }
        }
    }.distinctUntilChanged()

    /**
     * Delete and inserts share one transaction, so observers never see the empty table in between.
     * Duplicate ids in the list break the primary key, and the whole replace rolls back. Messages
     * and chat state of conversations that were dropped stay in place.
     */
    override suspend fun replaceConversations(conversations: List<ConversationDto>) = write { c ->
        c.exec("DELETE FROM conversation")
        conversations.forEach { dto ->
            c.exec(
                "INSERT INTO conversation(id, peer_user_id, peer_name, peer_avatar, peer_tag, last_text, last_from_me, last_at, unread) VALUES (?,?,?,?,?,?,?,?,?)",
                dto.id,
                dto.peer.userId,
                dto.peer.displayName,
                dto.peer.avatarId,
                dto.peer.tag,
                dto.lastMessageText,
                if (dto.lastMessageFromMe) 1L else 0L,
                dto.lastMessageAt,
                dto.unreadCount.toLong(),
            )
        }
    }

    override suspend fun markConversationRead(conversationId: String) = write { c ->
        c.exec("UPDATE conversation SET unread = 0 WHERE id = ?", conversationId)
    }

    /**
     * Pending rows come first, newest sent_at first, then confirmed rows by descending server_id.
     * Example: pending at 500 and 400 plus confirmed 12 and 9 give 500, 400, 12, 9. A missing
     * chat_state row reads as hasOlder false, and a missing peer_read row reads as null.
     */
    override fun observeChat(conversationId: String): Flow<CachedChat> = changes.map {
        db { c ->
            CachedChat(
                messages = c.query(
                    "SELECT * FROM message WHERE conversation_id = ? ORDER BY CASE WHEN server_id IS NULL THEN 1 ELSE 0 END DESC, CASE WHEN server_id IS NULL THEN sent_at ELSE server_id END DESC",
                    conversationId,
                ) { it.toMessage() },
                hasOlder = c.query(
                    "SELECT has_older FROM chat_state WHERE conversation_id = ?",
                    conversationId,
                ) { it.getLong(0) == 1L }.firstOrNull() ?: false,
                peerReadAt = c.query(
                    "SELECT at FROM peer_read WHERE conversation_id = ?",
                    conversationId,
                ) { it.getLong(0) }.firstOrNull(),
                peerBlocked = c.query(
                    "SELECT 1 FROM peer_blocked WHERE conversation_id = ?",
                    conversationId,
                ) { true }.isNotEmpty(),
            )
        }
    }.distinctUntilChanged()

    override suspend fun newestServerId(conversationId: String): Long? = db { c ->
        c.newestServerId0(conversationId)
    }

    /**
     * MAX over no confirmed rows still yields one row holding NULL, which maps to null. This
     * extension form lets write blocks call it without re-entering the mutex.
     */
    private fun SQLiteConnection.newestServerId0(conversationId: String): Long? = query(
        "SELECT MAX(server_id) FROM message WHERE conversation_id = ?",
        conversationId,
    ) { if (it.isNull(0)) null else it.getLong(0) }.firstOrNull()

    /**
     * Returns null both when no state row exists and when has_older is 0.
     */
    override suspend fun olderCursor(conversationId: String): String? = db { c ->
        c.query(
            "SELECT cursor FROM chat_state WHERE conversation_id = ? AND has_older = 1",
            conversationId,
        ) { if (it.isNull(0)) null else it.getText(0) }.firstOrNull()
    }

    /**
     * Example: newest cached id 100, page ids 150 to 170, cursor present: the confirmed rows are
     * deleted, the page is stored and the cursor restarts from this page. Page ids 95 to 120
     * overlap, so they are only upserted and any stored cursor is kept.
     */
    override suspend fun saveLatestPage(
        conversationId: String,
        messages: List<DirectMessageDto>,
        nextCursor: String?,
    ) = write { c ->
        val newest = c.newestServerId0(conversationId)
        // Ids are parsed with toLong. A non-numeric id throws, and the whole write rolls back.
        val oldest = messages.minOfOrNull { it.id.toLong() }
        // The page does not reach back to the newest cached message and more
        // history lies in between: the confirmed messages are dropped so the
        // cache stays contiguous. Pending messages are kept.
        val replaceTail = newest != null && oldest != null && oldest > newest && nextCursor != null
        if (replaceTail) {
            c.exec(
                "DELETE FROM message WHERE conversation_id = ? AND server_id IS NOT NULL",
                conversationId,
            )
        }
        messages.forEach { c.upsertConfirmed(it) }
        val hasState = c.query(
            "SELECT 1 FROM chat_state WHERE conversation_id = ?",
            conversationId,
        ) { true }.isNotEmpty()
        // An existing state is kept when only new messages were merged, so paging back still
        // continues from the oldest cached page.
        if (replaceTail || !hasState) {
            c.setChatState(conversationId, nextCursor)
        }
    }

    /**
     * The state is always overwritten. A null cursor sets has_older to 0, which makes olderCursor
     * return null from then on.
     */
    override suspend fun saveOlderPage(
        conversationId: String,
        messages: List<DirectMessageDto>,
        nextCursor: String?,
    ) = write { c ->
        messages.forEach { c.upsertConfirmed(it) }
        c.setChatState(conversationId, nextCursor)
    }

    /**
     * INSERT OR REPLACE on the primary key replaces any row with the same conversation, sender and
     * client id whole, resetting it to a pending row with a null server_id.
     */
    override suspend fun insertPending(
        conversationId: String,
        senderId: String,
        clientId: String,
        text: String,
        sentAt: Long,
        replyTo: ReplyPreviewDto?,
    ) = write { c ->
        c.exec(
            "INSERT OR REPLACE INTO message(conversation_id, sender_id, client_id, server_id, text, sent_at, status, reply_id, reply_sender, reply_text) VALUES (?,?,?,NULL,?,?,?,?,?,?)",
            conversationId,
            senderId,
            clientId,
            text,
            sentAt,
            MessageStatus.SENDING.ordinal.toLong(),
            replyTo?.messageId,
            replyTo?.senderId,
            replyTo?.text,
        )
    }

    /**
     * Matches on conversation and client id only. When nothing matches, nothing changes, but
     * observers still re-query.
     */
    override suspend fun setStatus(conversationId: String, clientId: String, status: MessageStatus) = write { c ->
        // Only a pending copy changes; a confirmed message keeps its status.
        c.exec(
            "UPDATE message SET status = ? WHERE conversation_id = ? AND client_id = ? AND server_id IS NULL",
            status.ordinal.toLong(),
            conversationId,
            clientId,
        )
    }

    /**
     * Null once the row is confirmed or if it does not exist.
     */
    override suspend fun pendingText(conversationId: String, clientId: String): String? = db { c ->
        c.query(
            "SELECT text FROM message WHERE conversation_id = ? AND client_id = ? AND server_id IS NULL",
            conversationId,
            clientId,
        ) { it.getText(0) }.firstOrNull()
    }

    /**
     * Null both when no pending row exists and when the pending row has no reply.
     */
    override suspend fun pendingReply(conversationId: String, clientId: String): ReplyPreviewDto? = db { c ->
        c.query(
            "SELECT reply_id, reply_sender, reply_text FROM message WHERE conversation_id = ? AND client_id = ? AND server_id IS NULL",
            conversationId,
            clientId,
        ) { it.toReply() }.firstOrNull()
    }

    override suspend fun applyServerMessage(message: DirectMessageDto): Boolean = write { c ->
        // The message is matched by conversation, sender and client id; a copy
        // that is already confirmed is left as it is.
        val existing = c.query(
            "SELECT server_id FROM message WHERE conversation_id = ? AND sender_id = ? AND client_id = ?",
            message.conversationId,
            message.senderId,
            message.clientId,
        ) { if (it.isNull(0)) null else it.getLong(0) }
        // A pending local copy gives hadCopy true and confirmed false. It is upgraded to SENT and
        // does not add to unread.
        val hadCopy = existing.isNotEmpty()
        val confirmed = existing.firstOrNull() != null

        // The message row is stored even when the conversation itself is not cached.
        if (!confirmed) c.upsertConfirmed(message)

        // A NULL last_at reads as 0, so any message with a non-negative timestamp replaces an
        // empty preview.
        val known = c.query(
            "SELECT last_at FROM conversation WHERE id = ?",
            message.conversationId,
        ) { if (it.isNull(0)) 0L else it.getLong(0) }

        if (known.isNotEmpty() && !confirmed) {
            // With no owner stored, no message counts as from me, so every new message adds to
            // unread.
            val fromMe = message.senderId == c.meta("owner")
            val newestKnown = known.first()
            // Example: last_at 1000 and sentAt 900 leave the preview alone. Equal timestamps do
            // update it.
            if (newestKnown <= message.sentAt) {
                c.exec(
                    "UPDATE conversation SET last_text = ?, last_at = ?, last_from_me = ? WHERE id = ?",
                    message.text,
                    message.sentAt,
                    if (fromMe) 1L else 0L,
                    message.conversationId,
                )
            }
            // Only a message from the peer with no local copy yet counts as unread.
            if (!hadCopy && !fromMe) c.exec(
                "UPDATE conversation SET unread = unread + 1 WHERE id = ?",
                message.conversationId,
            )
        }
        // True when the conversation is known locally.
        known.isNotEmpty()
    }

    /**
     * Example: stored 500 and readAt 400 keep 500. Returning early on null also avoids emitting a
     * change.
     */
    override suspend fun setPeerReadAt(conversationId: String, readAt: Long?) {
        // Without a timestamp nothing is stored; a stored one only moves forward.
        if (readAt == null) return
        write { c ->
            c.exec(
                "INSERT INTO peer_read(conversation_id, at) VALUES (?,?) ON CONFLICT(conversation_id) DO UPDATE SET at = MAX(at, excluded.at)",
                conversationId,
                readAt,
            )
        }
    }

    override suspend fun setPeerBlocked(conversationId: String, blocked: Boolean) = write { c ->
        if (blocked) {
            // OR IGNORE makes repeated blocking a no-op instead of a key conflict.
            c.exec("INSERT OR IGNORE INTO peer_blocked(conversation_id) VALUES (?)", conversationId)
        } else {
            c.exec("DELETE FROM peer_blocked WHERE conversation_id = ?", conversationId)
        }
    }

    /**
     * Wipe also deletes the owner row, so ownerId() reads null afterwards.
     */
    override suspend fun clear() = write { it.wipe() }

    private fun SQLiteConnection.upsertConfirmed(m: DirectMessageDto) {
        // On a key conflict every non-key column is overwritten, including status, which is forced
        // to SENT. This is how a pending copy becomes confirmed in place.
        exec(
            "INSERT INTO message(conversation_id, sender_id, client_id, server_id, text, sent_at, status, reply_id, reply_sender, reply_text) VALUES (?,?,?,?,?,?,?,?,?,?) " +
                "ON CONFLICT(conversation_id, sender_id, client_id) DO UPDATE SET server_id = excluded.server_id, text = excluded.text, sent_at = excluded.sent_at, status = excluded.status, reply_id = excluded.reply_id, reply_sender = excluded.reply_sender, reply_text = excluded.reply_text",
            m.conversationId,
            m.senderId,
            m.clientId,
            m.id.toLong(),
            m.text,
            m.sentAt,
            MessageStatus.SENT.ordinal.toLong(),
            m.replyTo?.messageId,
            m.replyTo?.senderId,
            m.replyTo?.text,
        )
    }

    private fun SQLiteConnection.setChatState(conversationId: String, nextCursor: String?) {
        // has_older is derived from the cursor, so the two can never disagree.
        exec(
            "INSERT OR REPLACE INTO chat_state(conversation_id, cursor, has_older) VALUES (?,?,?)",
            conversationId,
            nextCursor,
            if (nextCursor != null) 1L else 0L,
        )
    }

    private fun SQLiteConnection.meta(key: String): String? = query(
        "SELECT value FROM meta WHERE key = ?",
        key,
    ) { it.getText(0) }.firstOrNull()

    private fun SQLiteConnection.setMeta(key: String, value: String) {
        exec("INSERT OR REPLACE INTO meta(key, value) VALUES (?,?)", key, value)
    }

    /**
     * Runs inside the caller's transaction, so a failure leaves every table intact.
     */
    private fun SQLiteConnection.wipe() {
        execSQL("DELETE FROM conversation")
        execSQL("DELETE FROM message")
        execSQL("DELETE FROM chat_state")
        execSQL("DELETE FROM peer_read")
        execSQL("DELETE FROM peer_blocked")
        execSQL("DELETE FROM meta")
    }

    /**
     * The non-null assertions rely on the NOT NULL columns in the schema. A NULL unread would read
     * as 0.
     */
    private fun SQLiteStatement.toConversation(): ConversationDto = ConversationDto(
        id = getTextOrNull(columnIndex("id"))!!,
        peer = ConversationPeerDto(
            userId = getTextOrNull(columnIndex("peer_user_id"))!!,
            displayName = getTextOrNull(columnIndex("peer_name"))!!,
            avatarId = getTextOrNull(columnIndex("peer_avatar"))!!,
            tag = getTextOrNull(columnIndex("peer_tag"))!!,
        ),
        lastMessageText = getTextOrNull(columnIndex("last_text")),
        lastMessageFromMe = (getLongOrNull(columnIndex("last_from_me")) == 1L),
        lastMessageAt = getLongOrNull(columnIndex("last_at")),
        unreadCount = (getLongOrNull(columnIndex("unread")) ?: 0L).toInt(),
    )

    private fun SQLiteStatement.toMessage(): StoredMessage = StoredMessage(
        conversationId = getText(columnIndex("conversation_id")),
        clientId = getText(columnIndex("client_id")),
        serverId = if (isNull(columnIndex("server_id"))) null else getLong(columnIndex("server_id")),
        senderId = getText(columnIndex("sender_id")),
        text = getText(columnIndex("text")),
        sentAt = getLong(columnIndex("sent_at")),
        status = MessageStatus.entries[getLong(columnIndex("status")).toInt()],
        replyTo = toReply(),
    )

    /**
     * Callers must select reply_id, reply_sender and reply_text. The stored integer id comes back
     * as a string.
     */
    private fun SQLiteStatement.toReply(): ReplyPreviewDto? {
        val i = columnIndex("reply_id")
        if (isNull(i)) return null
        return ReplyPreviewDto(
            messageId = getLong(i).toString(),
            senderId = getText(columnIndex("reply_sender")),
            text = getText(columnIndex("reply_text")),
        )
    }

    /** Runs one statement with [args] bound in order (null, String or Long). */
    private fun SQLiteConnection.exec(sql: String, vararg args: Any?) {
        // use closes the statement even if binding or stepping throws. The single step result is
        // ignored.
        prepare(sql).use { stmt ->
            stmt.bindAll(args)
            stmt.step()
        }
    }

    /** Runs a query with [args] bound in order and maps each result row with [row]. */
    private fun <T> SQLiteConnection.query(sql: String, vararg args: Any?, row: (SQLiteStatement) -> T): List<T> =
        prepare(sql).use { stmt ->
            stmt.bindAll(args)
            // step returns true once per result row and false when the rows are exhausted.
            buildList { while (stmt.step()) add(row(stmt)) }
        }

    /**
     * SQLite parameters are 1-based, hence i + 1. Int and Boolean are rejected, which is why
     * callers pass toLong() values and 1L or 0L.
     */
    private fun SQLiteStatement.bindAll(args: Array<out Any?>) {
        args.forEachIndexed { i, value ->
            when (value) {
                null -> bindNull(i + 1)
                is String -> bindText(i + 1, value)
                is Long -> bindLong(i + 1, value)
                else -> error("Unsupported SQL argument: ${value::class.simpleName}")
            }
        }
    }

    /**
     * Returns -1 when the statement has no column with that name.
     */
    private fun SQLiteStatement.columnIndex(name: String): Int = getColumnNames().indexOf(name)

    private fun SQLiteStatement.getTextOrNull(i: Int): String? = if (isNull(i)) null else getText(i)
    private fun SQLiteStatement.getLongOrNull(i: Int): Long? = if (isNull(i)) null else getLong(i)

    /**
     * migrate sits in the companion so it can run in the connection's property initializer, before
     * the instance exists.
     */
    private companion object {
        fun migrate(c: SQLiteConnection) {
            // A new database reports user_version 0, which differs from SCHEMA_VERSION, so it
            // takes the drop path and then has its tables created.
            val version = c.prepare("PRAGMA user_version").use { stmt ->
                if (stmt.step()) stmt.getLong(0) else 0L
            }
            // Any other schema version: the cache tables are dropped and rebuilt.
            if (version != SCHEMA_VERSION) {
                // On any version mismatch, stored data is discarded rather than converted.
                listOf("conversation", "message", "chat_state", "peer_read", "peer_blocked", "meta")
                    .forEach { c.execSQL("DROP TABLE IF EXISTS $it") }
            }

            // IF NOT EXISTS keeps existing data when the version already matches.
            c.execSQL("CREATE TABLE IF NOT EXISTS conversation(id TEXT PRIMARY KEY, peer_user_id TEXT NOT NULL, peer_name TEXT NOT NULL, peer_avatar TEXT NOT NULL, peer_tag TEXT NOT NULL, last_text TEXT, last_from_me INTEGER NOT NULL DEFAULT 0, last_at INTEGER, unread INTEGER NOT NULL DEFAULT 0)")
            // The primary key is the conflict target that upsertConfirmed and insertPending rely
            // on.
            c.execSQL("CREATE TABLE IF NOT EXISTS message(conversation_id TEXT NOT NULL, sender_id TEXT NOT NULL, client_id TEXT NOT NULL, server_id INTEGER, text TEXT NOT NULL, sent_at INTEGER NOT NULL, status INTEGER NOT NULL, reply_id INTEGER, reply_sender TEXT, reply_text TEXT, PRIMARY KEY(conversation_id, sender_id, client_id))")
            // Serves the per-conversation MAX(server_id) lookup and the server_id filters.
            c.execSQL("CREATE INDEX IF NOT EXISTS idx_message_conv_server ON message(conversation_id, server_id)")
            c.execSQL("CREATE TABLE IF NOT EXISTS chat_state(conversation_id TEXT PRIMARY KEY, cursor TEXT, has_older INTEGER NOT NULL)")
            c.execSQL("CREATE TABLE IF NOT EXISTS peer_read(conversation_id TEXT PRIMARY KEY, at INTEGER NOT NULL)")
            c.execSQL("CREATE TABLE IF NOT EXISTS peer_blocked(conversation_id TEXT PRIMARY KEY)")
            c.execSQL("CREATE TABLE IF NOT EXISTS meta(key TEXT PRIMARY KEY, value TEXT NOT NULL)")
            c.execSQL("PRAGMA user_version = $SCHEMA_VERSION")
        }

        // Changing this value makes the next open drop and rebuild all six tables.
        const val SCHEMA_VERSION = 4L
    }
}
