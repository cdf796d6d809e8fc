/*
 * Checks that the app and a second user, B, reach each other through the server. In one test a
 * room created in the app is joined by code, started and played for one move; in the other a chat
 * opened from Messages delivers in both directions. B is a Member made of the app's own API
 * client, realtime client and repositories, built with B's tokens. B's calls go through await,
 * which runs them on `scope` while AppDriver.until keeps the app moving. B's game frames collect
 * into a synchronized list, and the test reads it by index to compare event sequence numbers with
 * the snapshot that follows.
 */
package ir.braranix.app

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.getOrNull
import ir.braranix.app.core.network.ApiResult
import ir.braranix.app.core.network.createApiClient
import ir.braranix.app.core.realtime.GameServerMessage
import ir.braranix.app.features.messages.infrastructure.repository.MessagesRepositoryImpl
import ir.braranix.app.features.rooms.domain.model.RoomCommandResult
import ir.braranix.app.features.rooms.infrastructure.repository.RoomRepositoryImpl
import ir.braranix.app.shared.messages.MessagePageResponse
import java.util.Collections
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.StandInServer
import standin.User

/**
 * Online jobs from the start: A is the app, launched with a stored session; B is another user driven
 * by the app's own client code (its repositories and realtime client) with B's token, on a background
 * dispatcher, while the test thread keeps the app's clock moving.
 */
@RunWith(RobolectricTestRunner::class)
class OnlineFromStartTest {
    /**
     * B's collectors and calls run off the app's main thread, and with SupervisorJob one failure
     * does not cancel the rest.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /** B, signed in with the app's own HTTP and realtime clients. */
    private inner class Member(val user: User) {
        // The server issues B's tokens, and the same client types the app uses are built from
        // them.
        private val tokens = server.tokensOf(user)
        val http = createApiClient(tokens)
        val realtime = realtimeOf(http, tokens)
        val rooms = RoomRepositoryImpl(http, realtime)
        val messages = MessagesRepositoryImpl(http)
    }

    @After
    fun tearDown() = scope.cancel()

    @Test
    fun roomCreatedInTheAppIsJoinedByCodeStartedAndPlayed() {
        val a = server.storedSession("+989120000001", "آرمان")
        AppDriver(server).use { app ->
            app.click("اتللو")
            app.click("بازی آنلاین با دوستان")
            app.click("+ ساخت اتاق")
            app.click("ساخت اتاق عمومی")
            val room = server.store.rooms.values.single { it.ownerId == a.id }
            // Waiting on the code ties the app's room screen to the room the server holds.
            app.waitFor(room.code)

            val b = Member(server.store.newUser("+989120000002").also { it.displayName = "بهار" })
            val frames = Collections.synchronizedList(mutableListOf<GameServerMessage>())
            // The collector starts before the join so that the snapshot sent at game start is
            // recorded.
            scope.launch { b.realtime.gameMessages(room.id).collect { frames += it } }
            assertTrue(app.await { b.rooms.joinByCode(room.code) } is RoomCommandResult.Success)
            app.waitFor("بهار")

            app.click("▶ شروع بازی")
            // The game has started once any snapshot has reached B.
            app.until { frames.any { it is GameServerMessage.Snapshot } }
            repeat(3) { app.click("بعدی") }
            app.click("شروع")

            // A places a disc at row 2, column 3 (legal for the first mover) by tapping the board.
            app.tapBoard(3.5f, 2.5f, 8)
            // The first Events frame is B's view of A's move, and its first event must carry
            // sequence 1.
            app.until { frames.any { it is GameServerMessage.Events } }
            val first = frames.indexOfFirst { it is GameServerMessage.Events }
            val events = frames[first] as GameServerMessage.Events
            assertEquals(1L, events.events.first().seq)
            // Searches only from that Events frame on, so the starting snapshot is not mistaken
            // for the state after the move.
            app.until { frames.drop(first).any { it is GameServerMessage.Snapshot } }
            val after = frames.drop(first).filterIsInstance<GameServerMessage.Snapshot>().first()
            // The snapshot's seq equals the last event's seq, so it reflects every event of the
            // move.
            assertEquals(events.events.last().seq, after.seq)
            // Five pieces are Othello's four starting discs plus the placed one; flipping changes
            // a disc's colour, not the count.
            assertEquals(5, after.state.pieces.size)
            // After A's legal move the turn belongs to B.
            assertEquals(b.user.id, after.state.turn.currentPlayerId)
        }
    }

    @Test
    fun aChatStartedFromMessagesDeliversBothWays() {
        // A is added to paidUsers so that free text can be typed in the chat.
        val a = server.storedSession("+989120000003", "سینا").also { server.store.paidUsers += it.id }
        val b = Member(server.store.newUser("+989120000004").also { it.displayName = "نگار" })
        // Friendship is stored in both directions so that B is listed when A starts a new message.
        server.store.friends[a.id to b.user.id] = 0L
        server.store.friends[b.user.id to a.id] = 0L
        AppDriver(server).use { app ->
            app.click("پیام‌ها")
            app.click("پیام جدید")
            app.click("نگار")
            app.waitFor("پیام فارسی بنویس...")
            app.type("سلام نگار")
            app.imeAction()
            // The send has reached the server once any conversation holds a message.
            app.until { server.store.conversations.values.any { it.messages.isNotEmpty() } }
            val conversation = server.store.conversationBetween(a.id, b.user.id)
            // B reads the conversation with the app's messages repository, and the cast fails the
            // test if the call did not succeed.
            val seen = app.await { b.messages.messages(conversation.id, null, null) } as ApiResult.Success<MessagePageResponse>
            assertEquals(listOf("سلام نگار"), seen.data.messages.map { it.text })

            // B's reply reaches the open chat over A's chat socket, the only live path to it.
            app.until { (app.await { b.messages.presence(conversation.id) } as ApiResult.Success).data.online }
            app.await { b.messages.send(conversation.id, "سلام سینا", "b-1", null) }
            app.waitFor("سلام سینا")
        }
    }

    /** Runs B's [call] off the main thread while the app's clock keeps moving, and returns its result. */
    private fun <T> AppDriver.await(call: suspend () -> T): T {
        // The call runs on `scope`, and until polls for completion while the app's clock moves.
        // runBlocking then only takes the finished result or rethrows its exception.
        val result = scope.async { call() }
        until { result.isCompleted }
        return runBlocking { result.await() }
    }

    /** Runs the IME action (the keyboard's send) of the one text field on screen. */
    private fun AppDriver.imeAction() {
        // single requires exactly one node on screen to offer an IME action.
        val field = nodes().single { it.config.getOrNull(SemanticsActions.OnImeAction) != null }
        field.config[SemanticsActions.OnImeAction].action!!()
        run(300)
    }

    companion object {
        // One server for the class: the app reads its address once per process.
        private val server = StandInServer().start()
    }
}
