/*
 * Runs KtorChatEventSource against an embedded CIO WebSocket server listening on the host, port
 * and path derived from the app's API base URL. Every socket must first send an auth envelope. The
 * server then plays the session script only when that token belongs to the current test, and
 * afterwards logs every envelope it reads into received. One case checks how server frames map to
 * ChatSocketEvents and that typing goes out. The other checks a token refresh after a rejected
 * auth and a reconnect after a drop.
 */
package ir.braranix.app.features.messages.infrastructure.socket

import io.ktor.server.application.install
import io.ktor.server.cio.CIO
import io.ktor.server.engine.embeddedServer
import io.ktor.server.routing.routing
import io.ktor.server.websocket.DefaultWebSocketServerSession
import io.ktor.server.websocket.WebSockets
import io.ktor.server.websocket.webSocket
import io.ktor.websocket.Frame
import io.ktor.websocket.close
import io.ktor.websocket.readText
import ir.braranix.app.core.network.ApiResult
import ir.braranix.app.core.network.apiJson
import ir.braranix.app.core.network.apiV1BaseUrl
import ir.braranix.app.core.network.createApiClient
import ir.braranix.app.features.auth.application.usecase.RefreshTokenUseCase
import ir.braranix.app.features.auth.data.TokenStorage
import ir.braranix.app.features.messages.domain.ChatSocketEvent
import ir.braranix.app.features.messages.fake
import ir.braranix.app.features.messages.message
import ir.braranix.app.shared.auth.RefreshResponse
import ir.braranix.app.shared.friends.FriendDto
import ir.braranix.app.shared.friends.FriendEventPayload
import ir.braranix.app.shared.messages.ChatSocketAuthPayload
import ir.braranix.app.shared.messages.ClientTypingPayload
import ir.braranix.app.shared.messages.DirectReadPayload
import ir.braranix.app.shared.messages.DirectTypingPayload
import ir.braranix.app.shared.socket.SocketEnvelope
import java.net.ServerSocket
import java.net.URI
import java.util.Collections
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.encodeToJsonElement
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test

/** The chat socket client against a small server on the address the app derives from its API base. */
class KtorChatEventSourceTest {
    /**
     * Keeps the tokens in memory, so the test can read back what a refresh stored.
     */
    private class Tokens(var access: String?, var refresh: String?) : TokenStorage {
        override suspend fun saveTokens(accessToken: String, refreshToken: String) {
            access = accessToken
            refresh = refreshToken
        }
        override suspend fun getAccessToken() = access
        override suspend fun getRefreshToken() = refresh
        override suspend fun clear() {
            access = null
            refresh = null
        }
    }

    /** What the server received from this test's clients, as "type payload". */
    private val received = Collections.synchronizedList(mutableListOf<String>())
    /** The access tokens this test's clients use; other sockets are clients left from an earlier test. */
    private var tokens = setOf<String>()
    /** Plays one socket session after its auth frame, given the token it carried. */
    private var session: suspend DefaultWebSocketServerSession.(String) -> Unit = {}

    private val server = run {
        if (System.getProperty("app.serverBaseUrl") == null) {
            System.setProperty("app.serverBaseUrl", "http://127.0.0.1:${ServerSocket(0).use { it.localPort }}")
        }
        val url = URI(apiV1BaseUrl.toChatWebSocketUrl())
        embeddedServer(CIO, port = url.port, host = "127.0.0.1") {
            install(WebSockets)
            routing {
                webSocket(url.path) {
                    // The first frame of every socket is its auth envelope, and the token is taken
                    // from its payload.
                    val auth = receiveEnvelope()
                    val token = apiJson.decodeFromJsonElement(ChatSocketAuthPayload.serializer(), auth.payload).token
                    // Sockets with other tokens are still drained but not logged or scripted, so
                    // clients from an earlier test can't disturb received.
                    if (token in tokens) {
                        received += "auth $token"
                        session(this, token)
                    }
                    // The loop ends when receive throws on the closed channel, which ends the
                    // handler.
                    readUntilClosed()
                }
            }
        }.start(wait = false)
    }

    @After
    fun stop() = server.stop(100, 500)

    private suspend fun DefaultWebSocketServerSession.receiveEnvelope(): SocketEnvelope =
        apiJson.decodeFromString(SocketEnvelope.serializer(), (incoming.receive() as Frame.Text).readText())

    private suspend fun DefaultWebSocketServerSession.sendEnvelope(type: String, payload: JsonElement = JsonNull) =
        send(Frame.Text(apiJson.encodeToString(SocketEnvelope.serializer(), SocketEnvelope(messageId = "s$type", type = type, payload = payload))))

    private suspend fun DefaultWebSocketServerSession.readUntilClosed() {
        while (true) receiveEnvelope().let { received += "${it.type} ${it.payload}" }
    }

    @Test
    fun serverFramesBecomeChatEventsAndTypingGoesOut() = runBlocking {
        val dm = message(7, "c1", "u2", "سلام")
        val friend = FriendDto("u2", "Sara", "3", "SARA2345", 1L)
        tokens = setOf("access-1")
        // The raw non-envelope text and the room.state frame produce no events. That is why the
        // seven frames yield five expected events, counting Connected.
        session = {
            sendEnvelope("auth.ok")
            sendEnvelope("dm.message", apiJson.encodeToJsonElement(dm))
            send(Frame.Text("not an envelope"))
            sendEnvelope("room.state")
            sendEnvelope("dm.typing", apiJson.encodeToJsonElement(DirectTypingPayload("c1", "u2")))
            sendEnvelope("dm.read", apiJson.encodeToJsonElement(DirectReadPayload("c1", "u2", 77L)))
            sendEnvelope("friend.accepted", apiJson.encodeToJsonElement(FriendEventPayload(friend)))
        }
        val stored = Tokens("access-1", "refresh-1")
        // The refresh fake has no answers, so any refresh call fails the test. This session never
        // needs one.
        val source = KtorChatEventSource(createApiClient(stored), stored, RefreshTokenUseCase(fake()))

        val events = withTimeout(10_000) {
            // Typing is sent only after Connected, once the socket is authenticated. take(5) ends
            // the collection after the fifth event.
            source.events().onEach { if (it == ChatSocketEvent.Connected) source.sendTyping("c1") }.take(5).toList()
        }
        assertEquals(
            listOf(
                ChatSocketEvent.Connected,
                ChatSocketEvent.MessageReceived(dm),
                ChatSocketEvent.PeerTyping("c1", "u2"),
                ChatSocketEvent.ConversationRead("c1", "u2", 77L),
                ChatSocketEvent.FriendAccepted(friend),
            ),
            events,
        )
        // The server logs asynchronously, so this polls until both the auth and the typing frame
        // have arrived.
        withTimeout(5_000) { while (received.size < 2) kotlinx.coroutines.delay(20) }
        assertEquals(listOf("auth access-1", "dm.typing ${apiJson.encodeToJsonElement(ClientTypingPayload("c1"))}"), received)
    }

    @Test
    fun anUnacceptedSocketRefreshesTheTokenAndADroppedOneReconnects() = runBlocking {
        tokens = setOf("stale", "fresh")
        var accepted = 0
        // Trace: "stale" is closed without auth.ok. The first "fresh" gets auth.ok, accepted
        // becomes 1, and it is closed. The second "fresh" gets auth.ok with accepted at 2 and
        // stays open. That gives two Connected events.
        session = { token ->
            // A stale token is never accepted; the first fresh session is accepted and then dropped.
            if (token == "fresh") sendEnvelope("auth.ok")
            if (token == "stale" || ++accepted == 1) close()
        }
        val stored = Tokens("stale", "refresh-1")
        // Only "refresh" is answered; it returns the new access and refresh tokens.
        val refresh = RefreshTokenUseCase(fake("refresh" to ApiResult.Success(RefreshResponse("fresh", "refresh-2"))))
        val source = KtorChatEventSource(createApiClient(stored), stored, refresh)

        withTimeout(15_000) { source.events().filter { it == ChatSocketEvent.Connected }.take(2).toList() }
        assertEquals(listOf("auth stale", "auth fresh", "auth fresh"), received)
        // The rotated refresh token was written through TokenStorage.
        assertEquals("refresh-2", stored.refresh)
    }
}
