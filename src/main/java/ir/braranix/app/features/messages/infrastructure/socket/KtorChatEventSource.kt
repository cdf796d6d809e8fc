/*
 * Keeps one authenticated chat WebSocket open while anything collects events, turns incoming
 * server envelopes into ChatSocketEvent values, and carries outgoing typing frames. The shared
 * flow calls runSession in an endless loop, waiting a growing delay between sessions and trying a
 * token refresh after any session that never received auth.ok. Inside a session the auth envelope
 * is sent first, then a pinger and a writer coroutine run beside the read loop, and both are
 * cancelled when reading ends. sendTyping only queues into outbound, so frames queued while no
 * session is live wait there for the next writer.
 */
package ir.braranix.app.features.messages.infrastructure.socket

import io.ktor.client.HttpClient
import io.ktor.client.plugins.timeout
import io.ktor.client.plugins.websocket.webSocket
import io.ktor.websocket.Frame
import io.ktor.websocket.WebSocketSession
import io.ktor.websocket.close
import io.ktor.websocket.readText

import ir.braranix.app.core.network.ApiResult
import ir.braranix.app.core.network.apiJson
import ir.braranix.app.core.network.apiV1BaseUrl
import ir.braranix.app.features.auth.application.usecase.RefreshTokenUseCase
import ir.braranix.app.features.auth.data.TokenStorage
import ir.braranix.app.features.messages.domain.ChatEventSource
import ir.braranix.app.features.messages.domain.ChatSocketEvent
import ir.braranix.app.shared.friends.FriendEventPayload
import ir.braranix.app.shared.messages.ChatSocketAuthPayload
import ir.braranix.app.shared.messages.ClientTypingPayload
import ir.braranix.app.shared.messages.DirectMessageDto
import ir.braranix.app.shared.messages.DirectReadPayload
import ir.braranix.app.shared.messages.DirectTypingPayload
import ir.braranix.app.shared.socket.SocketEnvelope

import java.util.concurrent.CancellationException

import kotlin.random.Random
import kotlin.time.Clock
import kotlin.time.ExperimentalTime

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.shareIn
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.encodeToJsonElement

import org.koin.core.annotation.Single

/** Reconnect delays, in order; the last one repeats. */
private val BACKOFF_MS = longArrayOf(1_000L, 2_000L, 4_000L, 10_000L)

@OptIn(ExperimentalTime::class)
@Single(binds = [ChatEventSource::class])
class KtorChatEventSource(
    private val httpClient: HttpClient,
    private val tokenStorage: TokenStorage,
    private val refreshTokenUseCase: RefreshTokenUseCase,
) : ChatEventSource {
    /** Lives as long as this source; the socket itself only runs while collectors subscribe. */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    /** One shared socket; events fan out to every subscriber. */
    private val shared: Flow<ChatSocketEvent> = channelFlow {
        // Index into BACKOFF_MS; it is reset only after a session that reached auth.ok.
        var attempt = 0
        while (isActive) {
            val connected = try {
                runSession()
            } catch (e: CancellationException) {
                // Rethrown so that stopping the sharing (no subscribers for 5 s) ends this loop
                // instead of being treated as a failed session.
                throw e
            } catch (_: Throwable) {
                // A thrown connect or read error counts the same as a session that never
                // authenticated.
                false
            }
            if (connected) attempt = 0
            // A session that never authenticated may mean a stale access token;
            // refresh it before backing off instead of retrying the old token.
            if (!connected) refreshTokenIfPossible()
            // Attempts 0, 1, 2 and 3 wait 1 s, 2 s, 4 s and 10 s, and attempt 7 is clamped to
            // index 3, so it also waits 10 s. After an authenticated session, attempt becomes 0,
            // so the next wait is 1 s.
            delay(BACKOFF_MS[attempt.coerceAtMost(BACKOFF_MS.lastIndex)])
            attempt++
        }
    }.shareIn(scope, started = SharingStarted.WhileSubscribed(5_000), replay = 0)

    /** Outbound frames for the live session; the oldest are dropped when the buffer is full. */
    internal val outbound = Channel<String>(8, onBufferOverflow = BufferOverflow.DROP_OLDEST)

    // Every caller gets the same shared flow, and replay is 0, so a late subscriber does not see
    // an earlier Connected event.
    override fun events(): Flow<ChatSocketEvent> = shared

    override fun sendTyping(conversationId: String) {
        val frame = SocketEnvelope(
            messageId = "c-${Random.nextLong()}",
            type = "dm.typing",
            payload = apiJson.encodeToJsonElement(ClientTypingPayload(conversationId)),
        )
        // trySend never suspends. With capacity 8 and DROP_OLDEST, a ninth pending frame pushes
        // out the oldest one.
        outbound.trySend(apiJson.encodeToString(SocketEnvelope.serializer(), frame))
    }

    /** Runs one session; returns true if auth was accepted. */
    private suspend fun ProducerScope<ChatSocketEvent>.runSession(): Boolean {
        // Without a stored token no connection is attempted, and the false result sends the loop
        // down the refresh path.
        val token = tokenStorage.getAccessToken() ?: return false
        var authed = false
        // webSocket suspends until the session block returns, so authed is final when it is
        // returned below.
        httpClient.webSocket(urlString = apiV1BaseUrl.toChatWebSocketUrl(), request = {
            // The upgrade must outlive the client's default timeouts;
            // idle gaps are handled below by envelope ping/pong instead.
            timeout {
                requestTimeoutMillis = Long.MAX_VALUE
                socketTimeoutMillis = Long.MAX_VALUE
            }
        }) {
            sendEnvelope(
                type = "auth",
                payload = apiJson.encodeToJsonElement(ChatSocketAuthPayload(token)),
            )
            // Starts the pong clock at connect time, so a server that never answers still gets
            // closed.
            var lastPong = Clock.System.now().toEpochMilliseconds()
            // Checks every 20 s. If the last pong was at t=0, pings go out at 20 s and 40 s, and
            // at 60 s the gap exceeds 50 s, so the socket is closed.
            val pinger = launch {
                while (true) {
                    delay(20_000L)
                    if (Clock.System.now().toEpochMilliseconds() - lastPong > 50_000L) {
                        // Closing ends the incoming loop, which lets the finally block run.
                        close()
                        break
                    }
                    sendEnvelope(type = "ping", payload = JsonNull)
                }
            }
            val writer = launch {
                for (frame in outbound) {
                    // A frame whose send fails is lost, not requeued.
                    runCatching { send(Frame.Text(frame)) }
                }
            }
            try {
                for (frame in incoming) {
                    if (frame !is Frame.Text) continue
                    val raw = runCatching {
                        apiJson.decodeFromString(SocketEnvelope.serializer(), frame.readText())
                    }.getOrNull() ?: continue
                    when (raw.type) {
                        "auth.ok" -> {
                            authed = true
                            lastPong = Clock.System.now().toEpochMilliseconds()
                            // Sends into the channelFlow producer, not the socket, and may suspend
                            // while the shared flow's buffer is full.
                            this@runSession.send(ChatSocketEvent.Connected)
                        }
                        "pong" -> lastPong = Clock.System.now().toEpochMilliseconds()
                        "dm.message" -> runCatching {
                            apiJson.decodeFromJsonElement(DirectMessageDto.serializer(), raw.payload)
                        }.onSuccess { this@runSession.send(ChatSocketEvent.MessageReceived(it)) }
                        "dm.typing" -> runCatching {
                            apiJson.decodeFromJsonElement(DirectTypingPayload.serializer(), raw.payload)
                        }.onSuccess { this@runSession.send(ChatSocketEvent.PeerTyping(it.conversationId, it.userId)) }
                        "dm.read" -> runCatching {
                            apiJson.decodeFromJsonElement(DirectReadPayload.serializer(), raw.payload)
                        }.onSuccess {
                            this@runSession.send(ChatSocketEvent.ConversationRead(it.conversationId, it.readerId, it.readAt))
                        }
                        "friend.request" -> runCatching {
                            apiJson.decodeFromJsonElement(FriendEventPayload.serializer(), raw.payload)
                        }.onSuccess { this@runSession.send(ChatSocketEvent.FriendRequestReceived(it.user)) }
                        "friend.accepted" -> runCatching {
                            apiJson.decodeFromJsonElement(FriendEventPayload.serializer(), raw.payload)
                        }.onSuccess { this@runSession.send(ChatSocketEvent.FriendAccepted(it.user)) }
                        // Unknown events are ignored.
                    }
                }
            } finally {
                // Both children must be cancelled, or the session block would wait on them and
                // never return.
                pinger.cancel()
                writer.cancel()
            }
        }
        // True once auth.ok arrived, even if the socket dropped later.
        return authed
    }

    private suspend fun WebSocketSession.sendEnvelope(type: String, payload: JsonElement) {
        val frame = SocketEnvelope(messageId = "c-${Random.nextLong()}", type = type, payload = payload)
        // Send failures are ignored, which the auth and ping calls rely on.
        runCatching { send(Frame.Text(apiJson.encodeToString(SocketEnvelope.serializer(), frame))) }
    }

    // Tokens change only on ApiResult.Success. A thrown exception, a missing refresh token or any
    // other result leaves the stored tokens as they are.
    private suspend fun refreshTokenIfPossible() {
        val refreshToken = tokenStorage.getRefreshToken() ?: return
        val result = runCatching { refreshTokenUseCase.execute(refreshToken) }.getOrNull()
        if (result !is ApiResult.Success) return
        tokenStorage.saveTokens(result.data.accessToken, result.data.refreshToken)
    }
}
