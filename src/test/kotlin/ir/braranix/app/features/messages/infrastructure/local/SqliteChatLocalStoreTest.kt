/*
 * Runs SqliteChatLocalStore on a real database file in a temporary folder. Reopening the same path
 * shows what persists. Each test binds an owner first, then writes conversations, server messages,
 * pending sends and page cursors. It then opens a new store on the same file or rebinds the owner,
 * and reads back through the observe flows and the cursor getters.
 */
package ir.braranix.app.features.messages.infrastructure.local

import ir.braranix.app.features.messages.conversation
import ir.braranix.app.features.messages.domain.local.MessageStatus
import ir.braranix.app.features.messages.message
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The chat cache the app uses, on a database file of its own. */
@RunWith(RobolectricTestRunner::class)
class SqliteChatLocalStoreTest {
    /**
     * The annotation targets the getter so that JUnit can see the rule; each test gets a fresh
     * folder.
     */
    @get:Rule
    val folder = TemporaryFolder()

    /**
     * Lazy because folder.root can only be read after the rule has created the folder, which
     * happens after the class is constructed.
     */
    private val path by lazy { File(folder.root, "chat.db").path }

    @Test
    fun messagesCountsAndCursorsSurviveReopening() = runBlocking {
        val store = SqliteChatLocalStore(path)
        store.bindOwner("me")
        store.replaceConversations(listOf(conversation("c1", "peer", "Peer")))

        // A peer's message counts as unread once, however often it is delivered.
        assertTrue(store.applyServerMessage(message(3, "c1", "peer", "سلام", sentAt = 3_000)))
        store.applyServerMessage(message(3, "c1", "peer", "سلام", sentAt = 3_000))
        // My own send is one outbox row that the server's copy confirms by client id.
        store.insertPending("c1", "me", "client-4", "جواب", 3_500)
        // Server id 4 carries clientId "client-4" from the message builder, which matches the
        // pending row above and confirms it instead of adding a second row.
        store.applyServerMessage(message(4, "c1", "me", "جواب", sentAt = 4_000))
        // A message for a conversation not in the list is kept, and reported as unknown.
        assertFalse(store.applyServerMessage(message(9, "c9", "other", "؟")))

        store.saveLatestPage("c1", listOf(message(2, "c1", "peer", "قبلی")), nextCursor = "2")
        store.setPeerReadAt("c1", 4_000)
        // The earlier, larger read time is kept; it is still 4_000 after reopening.
        store.setPeerReadAt("c1", 1_000)

        val reopened = SqliteChatLocalStore(path)
        assertEquals("me", reopened.ownerId())
        val conv = reopened.observeConversations().first().single()
        assertEquals(1, conv.unreadCount)
        assertEquals("جواب", conv.lastMessageText)
        assertTrue(conv.lastMessageFromMe)
        val chat = reopened.observeChat("c1").first()
        // Messages come newest first: the confirmed send (4), the peer's message (3), then the
        // saved page (2).
        assertEquals(listOf(4L, 3L, 2L), chat.messages.map { it.serverId })
        assertEquals(MessageStatus.SENT, chat.messages.first().status)
        assertEquals(4_000L, chat.peerReadAt)
        assertTrue(chat.hasOlder)
        assertEquals("2", reopened.olderCursor("c1"))

        // A null next cursor marks the history as complete, so hasOlder becomes false.
        reopened.saveOlderPage("c1", listOf(message(1, "c1", "peer", "اولی")), nextCursor = null)
        assertNull(reopened.olderCursor("c1"))
        assertFalse(reopened.observeChat("c1").first().hasOlder)
        reopened.markConversationRead("c1")
        assertEquals(0, reopened.observeConversations().first().single().unreadCount)
    }

    @Test
    fun rebindingFailsInFlightSendsAndAnotherOwnerStartsEmpty() = runBlocking {
        val store = SqliteChatLocalStore(path)
        store.bindOwner("me")
        store.replaceConversations(listOf(conversation("c1", "peer", "Peer")))
        store.insertPending("c1", "me", "client-1", "در راه", 1_000)

        // On reopening as the same user, a send that never finished can be retried.
        store.bindOwner("me")
        assertEquals(MessageStatus.FAILED, store.observeChat("c1").first().messages.single().status)
        assertEquals("در راه", store.pendingText("c1", "client-1"))

        // A different owner sees none of the previous owner's conversations or messages.
        store.bindOwner("someone-else")
        assertEquals("someone-else", store.ownerId())
        assertTrue(store.observeConversations().first().isEmpty())
        assertTrue(store.observeChat("c1").first().messages.isEmpty())
    }
}
