/*
 * Drives PrivateChatScreenViewModel through its events and socket traffic, then checks the state
 * it exposes. Every test calls open() first. It scripts the newest page under the null cursor,
 * builds the view model around one ChatRepositoryImpl that all the message use cases share, and
 * runs the main looper so the initial load finishes. Socket traffic goes in through socket.events,
 * and outgoing server traffic is read back as strings from remote.calls and remote.sent. The
 * @After hook disposes vm, which is lateinit, so every test has to call open() before it ends.
 */
package ir.braranix.app.features.messages.presentation.screen.privateChat

import io.ktor.client.HttpClient
import ir.braranix.app.core.network.ApiResult
import ir.braranix.app.features.auth.application.usecase.LogoutUseCase
import ir.braranix.app.features.auth.application.usecase.RefreshTokenUseCase
import ir.braranix.app.features.auth.data.SessionManager
import ir.braranix.app.features.auth.data.TokenStorage
import ir.braranix.app.features.friends.application.GetFriendshipStatusUseCase
import ir.braranix.app.features.friends.application.ManageFriendshipUseCase
import ir.braranix.app.features.messages.ScriptedChatEvents
import ir.braranix.app.features.messages.ScriptedMessages
import ir.braranix.app.features.messages.application.usecase.ApplyIncomingMessageUseCase
import ir.braranix.app.features.messages.application.usecase.BindChatOwnerUseCase
import ir.braranix.app.features.messages.application.usecase.GetPresenceUseCase
import ir.braranix.app.features.messages.application.usecase.MarkConversationReadUseCase
import ir.braranix.app.features.messages.application.usecase.NotifyTypingUseCase
import ir.braranix.app.features.messages.application.usecase.ObserveChatEventsUseCase
import ir.braranix.app.features.messages.application.usecase.ObserveChatUseCase
import ir.braranix.app.features.messages.application.usecase.SendMessageUseCase
import ir.braranix.app.features.messages.application.usecase.StartConversationUseCase
import ir.braranix.app.features.messages.application.usecase.UpdatePeerBlockedUseCase
import ir.braranix.app.features.messages.domain.ChatSocketEvent
import ir.braranix.app.features.messages.domain.local.MessageStatus
import ir.braranix.app.features.messages.fake
import ir.braranix.app.features.messages.idle
import ir.braranix.app.features.messages.idleFor
import ir.braranix.app.features.messages.infrastructure.local.InMemoryChatLocalStore
import ir.braranix.app.features.messages.infrastructure.repository.ChatRepositoryImpl
import ir.braranix.app.features.messages.message
import ir.braranix.app.features.profile.application.usecase.GetMeUseCase
import ir.braranix.app.features.push.application.UnregisterPushTokenUseCase
import ir.braranix.app.features.safety.application.BlockUserUseCase
import ir.braranix.app.features.safety.application.ReportUserUseCase
import ir.braranix.app.features.subscription.application.SubscriptionManager
import ir.braranix.app.shared.friends.FriendshipStatus
import ir.braranix.app.shared.messages.MessagePageResponse
import ir.braranix.app.shared.messages.PresenceDto
import ir.braranix.app.shared.subscription.SubscriptionStatus
import ir.braranix.app.shared.users.MeResponse
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** One open chat with "peer" in conversation c1, signed in as "me", against a scripted server and socket. */
@RunWith(RobolectricTestRunner::class)
class PrivateChatScreenViewModelTest {
    /**
     * Scripted server: tests set its pages, presence and reachable flag, and read back the calls
     * it recorded, such as "read c1" or "messages c1 before=5".
     */
    private val remote = ScriptedMessages()
    private val socket = ScriptedChatEvents()
    /**
     * The repository is the real implementation over an in-memory store, so sending, retrying,
     * read marks and paging run through ChatRepositoryImpl rather than a scripted answer.
     */
    private val repository = ChatRepositoryImpl(remote, InMemoryChatLocalStore())
    /**
     * The id "me" is the sender id of message 5 in the opening page, which is why the first test
     * expects that message to be fromMe and message 6 not.
     */
    private val me = MeResponse("me", "Me", "1", "MYTAG123", "m***@x", "2024-01-01")
    private val getMe = GetMeUseCase(fake("getMe" to ApiResult.Success(me)))
    /**
     * Assigned in open() because each test picks whether the subscription is active;
     * emptyOrUnpaidSendsNothing reads its premiumPrompt.
     */
    private lateinit var subscription: SubscriptionManager
    private lateinit var vm: PrivateChatScreenViewModel

    /**
     * The status call answers with the given active flag, and refresh runs blocking inside also,
     * so the manager already holds the status when the view model is built.
     */
    private fun subscription(active: Boolean) = SubscriptionManager(
        fake("status" to ApiResult.Success(SubscriptionStatus(active = active))),
        SessionManager(
            fake<TokenStorage>(),
            RefreshTokenUseCase(fake()),
            LogoutUseCase(fake()),
            InMemoryChatLocalStore(),
            UnregisterPushTokenUseCase(fake()),
            HttpClient(),
        ),
    ).also { runBlocking { it.refresh() } }

    /**
     * hasOlder decides whether the first page offers a cursor; subscribed decides whether sending
     * is allowed.
     */
    private fun open(hasOlder: Boolean = false, subscribed: Boolean = true) {
        subscription = subscription(active = subscribed)
        // The null key is the cursor of the first page. The list is newest first (6, then 5), and
        // the assertions read state.messages in the same order. A nextCursor of "5" is the key
        // olderPagesLoadFromTheCursor scripts for the next page.
        remote.pages[null] = MessagePageResponse(
            messages = listOf(message(6, "c1", "peer", "سلام"), message(5, "c1", "me", "خوبی؟")),
            nextCursor = if (hasOlder) "5" else null,
        )
        // PrivateChatArgs names conversation c1 and peer "peer" with display name "Peer"; the
        // reply test expects that name as the quoted sender.
        vm = PrivateChatScreenViewModel(
            BindChatOwnerUseCase(getMe, repository),
            StartConversationUseCase(repository),
            ObserveChatUseCase(repository),
            SendMessageUseCase(repository),
            MarkConversationReadUseCase(repository),
            ApplyIncomingMessageUseCase(repository),
            ObserveChatEventsUseCase(socket),
            NotifyTypingUseCase(socket),
            GetPresenceUseCase(repository),
            BlockUserUseCase(fake()),
            ReportUserUseCase(fake()),
            UpdatePeerBlockedUseCase(repository),
            GetFriendshipStatusUseCase(fake("statusWith" to ApiResult.Success(FriendshipStatus.FRIENDS))),
            ManageFriendshipUseCase(fake()),
            subscription,
            getMe,
            PrivateChatArgs("c1", null, "peer", "Peer", "2"),
        )
        // The view model launches its loading on the main dispatcher, so nothing is in state until
        // the looper runs; after this, the page, presence, friendship and read mark are all
        // applied.
        idle()
    }

    /**
     * A getter, so each read returns the current value rather than the state at the time vm was
     * built.
     */
    private val state get() = vm.state.value

    /**
     * Both events are handled before the looper runs, so SendClicked sees the new draft. The reply
     * test shows that changing the draft also signals typing for c1.
     */
    private fun send(text: String) {
        vm.handleEvents(PrivateChatContract.Event.DraftChanged(text))
        vm.handleEvents(PrivateChatContract.Event.SendClicked)
        idle()
    }

    /**
     * Relies on open() having assigned vm.
     */
    @After
    fun close() = vm.onDispose()

    @Test
    fun opensWithTheLatestPagePresenceAndReadMark() {
        // Set before open() because presence is fetched during the initial load.
        remote.presence = ApiResult.Success(PresenceDto(online = true))
        open()
        assertFalse(state.isLoading)
        assertEquals(listOf("سلام", "خوبی؟"), state.messages.map { it.text })
        assertEquals(listOf(false, true), state.messages.map { it.fromMe })
        assertTrue(state.peerOnline)
        assertEquals(FriendshipStatus.FRIENDS, state.friendship)
        // Opening the chat marks the conversation read on the server.
        assertTrue("read c1" in remote.calls)
    }

    @Test
    fun socketEventsApplyMessagesTypingAndReadTicks() {
        open()
        // tryEmit only queues the event; idle() lets the view model's collector apply it.
        socket.events.tryEmit(ChatSocketEvent.PeerTyping("c1", "peer"))
        idle()
        assertTrue(state.peerTyping)

        // A message from the peer lands in the chat, stops the typing line and is marked read.
        remote.calls.clear()
        socket.events.tryEmit(ChatSocketEvent.MessageReceived(message(7, "c1", "peer", "اینجام")))
        // Another conversation's message changes nothing here.
        socket.events.tryEmit(ChatSocketEvent.MessageReceived(message(8, "c2", "other", "جای دیگه")))
        idle()
        assertEquals("اینجام", state.messages.first().text)
        // 3 = the two opening messages plus message 7; message 8 belongs to c2 and is not added.
        assertEquals(3, state.messages.size)
        assertFalse(state.peerTyping)
        assertEquals(listOf("read c1"), remote.calls)

        // Typing clears itself after five quiet seconds.
        socket.events.tryEmit(ChatSocketEvent.PeerTyping("c1", "peer"))
        idle()
        // Moves the looper clock on 5000 ms so the delayed reset falls due without real waiting.
        idleFor(5_000)
        assertFalse(state.peerTyping)

        // The peer's read mark ticks my messages sent up to then; my own devices' reads don't.
        socket.events.tryEmit(ChatSocketEvent.ConversationRead("c1", "me", 9_000L))
        idle()
        assertFalse(state.messages.single { it.fromMe }.read)
        socket.events.tryEmit(ChatSocketEvent.ConversationRead("c1", "peer", 5_000L))
        idle()
        assertTrue(state.messages.single { it.fromMe }.read)
    }

    @Test
    fun aFailedSendStaysInTheOutboxUntilRetried() {
        open()
        // With reachable false the send fails, and the message is kept locally.
        remote.reachable = false
        // The padding spaces are trimmed before sending, and the draft is cleared even though the
        // send fails.
        send("  پیام  ")
        assertEquals("", state.draft)
        // first() is the newest message, because the list is newest first.
        val failed = state.messages.first()
        assertEquals("پیام", failed.text)
        assertEquals(MessageStatus.FAILED, failed.status)
        assertTrue(failed.fromMe)

        remote.reachable = true
        // Retry is keyed by the client id of the outbox row, not by a server id, which a failed
        // message does not have.
        vm.handleEvents(PrivateChatContract.Event.RetryClicked(failed.clientId))
        idle()
        // The same outbox row went out again under its client id and is now the server's message.
        assertEquals(failed.clientId, remote.sent.single().clientId)
        val delivered = state.messages.first()
        assertEquals(MessageStatus.SENT, delivered.status)
        assertEquals(remote.sent.single().id.toLong(), delivered.serverId)
        // Still 3: the retried row became the delivered message instead of being added beside it.
        assertEquals(3, state.messages.size)
    }

    @Test
    fun repliesQuoteTheMessageAndTypingIsSignalled() {
        open()
        // Replies to message 6, the peer's greeting.
        vm.handleEvents(PrivateChatContract.Event.ReplyClicked(state.messages.first()))
        send("جواب")
        assertEquals(listOf("c1"), socket.typing)
        assertNull(state.replyingTo)
        val sent = state.messages.first()
        assertEquals("6", sent.replyTo?.messageId)
        assertEquals("Peer", sent.replyTo?.senderName)
        // The last recorded call ends with the quoted message's server id.
        assertTrue(remote.calls.last().endsWith("replyTo=6"))
    }

    @Test
    fun emptyOrUnpaidSendsNothing() {
        // The subscription is inactive for this whole test.
        open(subscribed = false)
        // A whitespace-only draft returns before any subscription check, so no premium prompt
        // appears.
        send("   ")
        assertNull(subscription.premiumPrompt.value)

        // Without a subscription the premium prompt shows and the draft stays.
        send("سلام")
        assertEquals("سلام", state.draft)
        assertTrue(subscription.premiumPrompt.value != null)
        // Only the two opening messages: the blocked send added no outbox row.
        assertEquals(2, state.messages.size)
        assertTrue(remote.calls.none { it.startsWith("send") })
    }

    @Test
    fun olderPagesLoadFromTheCursor() {
        // Scripted before open() under key "5", the same value the first page gives as nextCursor.
        remote.pages["5"] = MessagePageResponse(listOf(message(4, "c1", "peer", "قدیمی")), nextCursor = null)
        open(hasOlder = true)
        assertTrue(state.hasOlder)
        vm.handleEvents(PrivateChatContract.Event.LoadOlder)
        idle()
        // The older page is requested with the cursor from the first page.
        assertTrue("messages c1 before=5" in remote.calls)
        // Older messages are appended at the end, because the list runs newest first.
        assertEquals("قدیمی", state.messages.last().text)
        assertFalse(state.hasOlder)
        assertFalse(state.isLoadingOlder)
    }
}
