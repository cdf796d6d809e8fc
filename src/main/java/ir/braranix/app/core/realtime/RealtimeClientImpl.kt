/*
 * Keeps one long-lived WebSocket to the rooms and game server, reconnecting with stepped backoff,
 * and turns incoming JSON envelopes into per-room flows for room lists, room state, start events,
 * chat and game messages. runConnectionLoop owns the socket. It authenticates, starts a ping loop,
 * replays subscriptions and the last join, then hands every frame to onFrame until the stream
 * ends. Public flows are filtered views of shared flows built with callbackFlow, and each one
 * calls connect first. Join, leave and start are serialized by commandMutex and wait, up to
 * requestTimeoutMillis, on one CompletableDeferred that onFrame completes when a matching reply,
 * ack or error arrives.
 */
package ir.braranix.app.core.realtime

import io.ktor.client.HttpClient
import ir.braranix.app.core.network.ApiResult
import ir.braranix.app.core.network.apiJson
import ir.braranix.app.core.network.apiV1BaseUrl
import ir.braranix.app.features.auth.application.usecase.RefreshTokenUseCase
import ir.braranix.app.features.auth.data.TokenStorage
import ir.braranix.app.platform.AppInfo
import ir.braranix.app.shared.engine.ruleset.Command
import ir.braranix.app.shared.game.GameCommandPayload
import ir.braranix.app.shared.game.GameEventsPayload
import ir.braranix.app.shared.game.GameSnapshotPayload
import ir.braranix.app.shared.rooms.ChatMessageDto
import ir.braranix.app.shared.rooms.ChatSendPayload
import ir.braranix.app.shared.rooms.RoomErrorCodes
import ir.braranix.app.shared.rooms.RoomStateDto
import ir.braranix.app.shared.rooms.RoomSummaryDto
import ir.braranix.app.shared.rooms.RoomsListUpdatePayload
import ir.braranix.app.shared.socket.SocketEnvelope
import kotlin.random.Random
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.decodeFromJsonElement
import kotlinx.serialization.json.encodeToJsonElement
import org.koin.core.annotation.Single

/**
 * Production [RealtimeClient].
 *
 * Lifecycle of a connection (see [runConnectionLoop]):
 *  1. open WebSocket (retry with backoff if it fails, or drops soon after
 *     connecting),
 *  2. send `auth` with the current access token,
 *  3. replay active `room.subscribe`s + the last `room.join` (if any) so
 *     intent survives a reconnect,
 *  4. drive incoming frames into the flows below until the socket closes,
 *  5. repeat from 1.
 */
@Single(binds = [RealtimeClient::class])
class RealtimeClientImpl(
    private val httpClient: HttpClient,
    private val tokenStorage: TokenStorage,
    private val refreshTokenUseCase: RefreshTokenUseCase,
) : RealtimeClient {

    // ---- test seams (overridable before first [connect]) ----------------
    internal var transport: RealtimeSocketTransport = KtorRealtimeSocketTransport(httpClient)

    /**
     * The API base URL is converted to a rooms WebSocket address, with platform and app version
     * added as query parameters. It is read at each connection attempt, so a change takes effect
     * on the next attempt.
     */
    internal var wsUrl: String =
        apiV1BaseUrl.toRoomsWebSocketUrl() +
            "?platform=${AppInfo.platform.wireValue}&appVersion=${AppInfo.versionName}"

    /**
     * Every wait in the loops goes through this: backoff, ping interval and the stability window.
     * Replacing it lets tests skip real delays.
     */
    internal var sleep: suspend (Long) -> Unit = { ms -> delay(ms) }
    /**
     * Bounds both ensureConnected's wait for CONNECTED and each command's wait for its reply.
     */
    internal var requestTimeoutMillis: Long = 10_000L
    internal var pingIntervalMillis: Long = 20_000L
    /**
     * A connection must last this long before the backoff attempt counter is reset to zero.
     */
    internal var stableConnectionMillis: Long = 5_000L

    // Long-lived scope for the whole client.
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    /**
     * Starts OFFLINE. The connection loop only moves between CONNECTING, RECONNECTING and
     * CONNECTED; OFFLINE is set again only by disconnect.
     */
    private val _connectionState = MutableStateFlow(ConnectionState.OFFLINE)
    override val connectionState: StateFlow<ConnectionState> = _connectionState.asStateFlow()

    // ---- flows fed by [onFrame] -----------------------------------------
    internal val roomsListUpdates = MutableSharedFlow<Pair<String, List<RoomSummaryDto>>>(extraBufferCapacity = 64)
    /**
     * Keys are the envelope's roomId, which may be null; a null key never matches the non-null
     * roomId filters below. These flows have no replay, so collectors see only frames emitted
     * after they start. With no collectors, tryEmit drops the value; with a full buffer and a slow
     * collector, tryEmit returns false and the value is lost.
     */
    internal val roomStateUpdates = MutableSharedFlow<Pair<String?, RoomStateDto>>(extraBufferCapacity = 64)
    internal val roomStartedEvents = MutableSharedFlow<String>(extraBufferCapacity = 64)
    internal val chatEvents = MutableSharedFlow<Pair<String?, ChatMessageDto>>(extraBufferCapacity = 64)
    /**
     * Game frames get a larger buffer than the other event flows before tryEmit starts dropping.
     */
    internal val gameFrames = MutableSharedFlow<Pair<String?, GameServerMessage>>(extraBufferCapacity = 256)

    // ---- connection loop state ------------------------------------------
    private var connectionLoopJob: Job? = null
    /**
     * Replaced for every connection. Both the loop and disconnect cancel it.
     */
    private var pingJob: Job? = null
    /**
     * The socket that sendCurrent writes to. It is null between connections, so sends made in that
     * gap are dropped.
     */
    private var currentConnection: RealtimeSocketConnection? = null

    internal val subscriptionMutex = Mutex()
    /**
     * Counts the active subscribeToRoomsList collectors per gameId. room.subscribe is sent only
     * when a count goes from 0 to 1, and room.unsubscribe when it drops to 0. The keys are
     * replayed after every reconnect.
     */
    internal val subscribedGameIds = mutableMapOf<String, Int>() // gameId -> refcount

    /**
     * Set only after a successful joinRoom and cleared by leaveRoom. When non-null, it is resent
     * on each reconnect.
     */
    private var lastJoinPayload: JoinPayload? = null
    /**
     * Written from join replies and from room.state and room.player_joined frames, and cleared on
     * a successful leave.
     */
    private var joinedRoomId: String? = null

    // ---- single outstanding join/leave/start (commandMutex) -------------
    private var pendingCommandMessageId: String? = null
    /**
     * At most one command is pending at a time because commandMutex serializes join, leave and
     * start. onFrame matches incoming frames against this id and completes this deferred.
     */
    private var pendingCommandReply: CompletableDeferred<SocketEnvelope>? = null
    private val commandMutex = Mutex()

    /**
     * Incremented for each ping sent and reset on a pong or a new connection. The ping loop closes
     * the socket once it reaches 2.
     */
    private var missedPongs = 0
    /**
     * Holds the exception class and message of the last failed transport.connect, for the error
     * that ensureConnected returns.
     */
    private var lastConnectError: String? = null

    /**
     * Indexed by attempt number: attempt 0 waits 1s, 1 waits 2s, 2 waits 4s, and 3 or more wait
     * 10s.
     */
    private val backoffStepsMillis = longArrayOf(1_000L, 2_000L, 4_000L, 10_000L)

    // ---- connect ---------------------------------------------------------

    override fun connect() {
        // Repeated calls do nothing while the loop is running, so every flow and command can call
        // connect freely.
        if (connectionLoopJob?.isActive == true) return
        connectionLoopJob = scope.launch { runConnectionLoop() }
    }

    /** Starts [connect] and waits up to [requestTimeoutMillis] for a live
     * socket. Returns null once connected, otherwise the error to report. */
    private suspend fun ensureConnected(): Throwable? {
        connect()
        // Waits for the first CONNECTED emission. If the state is already CONNECTED, first returns
        // at once.
        withTimeoutOrNull(requestTimeoutMillis) {
            connectionState.first { it == ConnectionState.CONNECTED }
        }
        // The current value is checked instead of the timeout result, so a connection that lands
        // right at the deadline still counts.
        if (connectionState.value == ConnectionState.CONNECTED) return null
        // The message carries lastConnectError, or fixed fallback text when no connect has failed
        // yet, e.g. when the socket opened but never reached CONNECTED.
        return IllegalStateException("اتصال برقرار نشد (${lastConnectError ?: "بدون پاسخ"})")
    }

    override fun disconnect() {
        // The loop is cancelled before the socket is closed, so closing does not lead to a
        // reconnect.
        connectionLoopJob?.cancel()
        connectionLoopJob = null
        pingJob?.cancel()
        val connection = currentConnection
        // disconnect is not suspending, so the close runs in a new coroutine on the client scope.
        scope.launch { connection?.close() }
        currentConnection = null
        _connectionState.value = ConnectionState.OFFLINE
    }

    /**
     * The loop has no exit; it ends only when connectionLoopJob is cancelled.
     */
    private suspend fun runConnectionLoop() {
        var attempt = 0
        var firstAttempt = true
        while (true) {
            // Only the first pass reports CONNECTING. Every later pass, after a failed connect or
            // a dropped socket, reports RECONNECTING.
            _connectionState.value = if (firstAttempt) ConnectionState.CONNECTING else ConnectionState.RECONNECTING
            firstAttempt = false

            val connection = try {
                transport.connect(wsUrl)
            } catch (e: Throwable) {
                // Kept for ensureConnected's error message; the loop itself retries regardless of
                // the error.
                lastConnectError = "${e::class.simpleName}: ${e.message}"
                null
            }

            if (connection == null) {
                // Connecting failed -- back off and retry indefinitely.
                sleep(nextBackoff(attempt))
                attempt++
                continue
            }

            currentConnection = connection
            // Without this reset, a count left over from the previous socket could make the new
            // ping loop close the socket early.
            missedPongs = 0
            // Auth goes out before the replay so the server has the token before subscriptions and
            // the join arrive. If no access token is stored, nothing is sent and the loop carries
            // on.
            sendAuth(connection)
            // If the socket survives stableConnectionMillis, attempt returns to 0 and the next
            // drop retries after 1s. If it drops sooner, this job is cancelled below and the
            // counter keeps growing.
            val stableJob = scope.launch {
                sleep(stableConnectionMillis)
                attempt = 0 // stable for a while -- reset backoff
            }

            // The ping loop may close this connection, which ends the incoming collection and
            // sends the loop back to reconnect.
            pingJob = scope.launch { runPingLoop(connection) }
            replayOnReconnect(connection)

            // CONNECTED is set only after auth and the replay are sent, so callers waiting in
            // ensureConnected resume after the replay.
            _connectionState.value = ConnectionState.CONNECTED
            try {
                // Suspends until the incoming stream completes or fails. Frames are handled one at
                // a time, in arrival order.
                connection.incoming.collect { text -> onFrame(connection, text) }
            } catch (e: Throwable) {
                // transport read error -- fall through to reconnect below.
            }
            stableJob.cancel()
            pingJob?.cancel()
            // Cleared before the state change, so sends made during the backoff are dropped
            // instead of written to the dead socket.
            currentConnection = null
            _connectionState.value = ConnectionState.RECONNECTING
            try {
                connection.close()
            } catch (e: Throwable) {
                // already gone.
            }
            // A dropped socket uses the same backoff table as a failed connect.
            sleep(nextBackoff(attempt))
            attempt++
        }
    }

    /**
     * coerceAtMost holds the index at the last step. attempt starts at 0 and only grows, so it
     * never goes below the table.
     */
    private fun nextBackoff(attempt: Int): Long =
        backoffStepsMillis[attempt.coerceAtMost(backoffStepsMillis.lastIndex)]

    /**
     * Ping every [pingIntervalMillis]; declare the socket dead after two
     * consecutive pongs go unanswered, letting the outer loop reconnect.
     */
    private suspend fun runPingLoop(connection: RealtimeSocketConnection) {
        while (true) {
            sleep(pingIntervalMillis)
            // The check runs before the increment. Tick 1 sends a ping (count 1). Tick 2, with no
            // pong, sends again (count 2). Tick 3 closes the socket. With the default 20s
            // interval, that is about 60s after the last pong.
            if (missedPongs >= 2) {
                try {
                    // Closing ends connection.incoming in runConnectionLoop, which then cleans up
                    // and reconnects.
                    connection.close()
                } catch (e: Throwable) {
                    // already gone.
                }
                return
            }
            missedPongs++
            sendEnvelope(connection, "ping")
        }
    }

    private suspend fun sendAuth(connection: RealtimeSocketConnection) {
        // With no stored access token, nothing is sent and the socket stays open without auth.
        val token = tokenStorage.getAccessToken() ?: return
        val payload = AuthPayload(token)
        sendEnvelope(connection, "auth", payload = apiJson.encodeToJsonElement(payload))
    }

    /** Re-send every active gameId subscription + the last successful join
     * (if any), so server-side room membership survives a reconnect. */
    private suspend fun replayOnReconnect(connection: RealtimeSocketConnection) {
        // The lock keeps subscribeToRoomsList from changing the map while it is iterated.
        // lastJoinPayload is read outside the lock.
        subscriptionMutex.withLock {
            for (gameId in subscribedGameIds.keys) {
                sendEnvelope(
                    connection,
                    "room.subscribe",
                    payload = apiJson.encodeToJsonElement(SubscribePayload(gameId)),
                )
            }
        }
        // This join is sent with a fresh messageId that no command waits on. Its room.state reply
        // only reaches roomStateUpdates.
        lastJoinPayload?.let { join ->
            sendEnvelope(connection, "room.join", payload = apiJson.encodeToJsonElement(join))
        }
    }

    // ---- incoming frames -----------------------------------------------

    private suspend fun onFrame(connection: RealtimeSocketConnection, text: String) {
        // Frames that fail to decode are dropped silently.
        val envelope = runCatching { apiJson.decodeFromString(SocketEnvelope.serializer(), text) }.getOrNull() ?: return
        when (envelope.type) {
            // Both carry the full room state of the room we are in.
            "room.player_joined", "room.state" -> {
                // If the payload fails to decode, the pending-command check below still runs.
                val state = runCatching { apiJson.decodeFromJsonElement<RoomStateDto>(envelope.payload) }.getOrNull()
                if (state != null) {
                    joinedRoomId = state.room.id
                    roomStateUpdates.tryEmit(envelope.roomId to state)
                }
                // Also broadcast for other players' actions.
                completePendingCommandByReply(envelope)
            }

            "rooms.list.update" -> routeRoomsListUpdate(envelope)
            "room.started" -> {
                // room.started completes the pending command whatever its inReplyTo is; this is
                // how startRoom learns it succeeded.
                envelope.roomId?.let { roomStartedEvents.tryEmit(it) }
                completePendingCommand(envelope)
            }
            "game.snapshot" -> {
                val snapshot = runCatching { apiJson.decodeFromJsonElement<GameSnapshotPayload>(envelope.payload) }.getOrNull()
                if (snapshot != null) {
                    // The snapshot's seq is forwarded with the state.
                    gameFrames.tryEmit(envelope.roomId to GameServerMessage.Snapshot(snapshot.state, snapshot.seq))
                }
            }
            "game.events" -> {
                // A payload that fails to decode is skipped without notice.
                val events = runCatching { apiJson.decodeFromJsonElement<GameEventsPayload>(envelope.payload) }.getOrNull()
                if (events != null) {
                    gameFrames.tryEmit(envelope.roomId to GameServerMessage.Events(events.events))
                }
            }
            "chat.message" -> {
                val message = runCatching { apiJson.decodeFromJsonElement<ChatMessageDto>(envelope.payload) }.getOrNull()
                if (message != null) {
                    chatEvents.tryEmit(envelope.roomId to message)
                }
            }

            "room.owner_changed", "room.player_left" -> {
                // Unlike room.state, these frames do not update joinedRoomId.
                val state = runCatching { apiJson.decodeFromJsonElement<RoomStateDto>(envelope.payload) }.getOrNull()
                if (state != null) {
                    roomStateUpdates.tryEmit(envelope.roomId to state)
                }
                // These are also broadcast when other players leave or owners change.
                completePendingCommandByReply(envelope)
            }

            "ping" -> sendEnvelope(connection, "pong")
            "pong" -> missedPongs = 0

            "error" -> {
                val error = runCatching { apiJson.decodeFromJsonElement<ErrorPayload>(envelope.payload) }.getOrNull()
                // The refresh runs in its own coroutine so the network call does not hold up frame
                // handling. Any error frame then completes the pending command, whatever its
                // inReplyTo.
                if (error?.code == "FORBIDDEN") {
                    scope.launch { handleAuthFailure(connection) }
                }
                // Fails whichever command is pending.
                completePendingCommand(envelope)
            }

            "ack" -> completePendingCommandByMessageId(envelope)

            else -> Unit // other event types need no routing here
        }
    }

    /** `error{code:FORBIDDEN}` -> refresh the access token once and
     * re-authenticate the same live connection. If refresh is impossible,
     * nothing more is done. */
    private suspend fun handleAuthFailure(connection: RealtimeSocketConnection) {
        // Without a stored refresh token, nothing further happens.
        val stored = tokenStorage.getRefreshToken() ?: return
        val refreshed = refreshTokenUseCase.execute(stored)
        if (refreshed !is ApiResult.Success) return
        // Tokens are saved before sendAuth because sendAuth reads the access token from storage.
        tokenStorage.saveTokens(
            refreshed.data.accessToken,
            refreshed.data.refreshToken,
        )
        sendAuth(connection)
    }

    private fun routeRoomsListUpdate(envelope: SocketEnvelope) {
        // Keyed by the payload's gameId, not the envelope's roomId. Undecodable payloads are
        // dropped.
        val payload = runCatching { apiJson.decodeFromJsonElement<RoomsListUpdatePayload>(envelope.payload) }.getOrNull() ?: return
        roomsListUpdates.tryEmit(payload.gameId to payload.rooms)
    }

    private fun completePendingCommand(envelope: SocketEnvelope) {
        // Does nothing when no command is pending. Only the first completion counts, so later
        // frames cannot overwrite a reply that has already arrived.
        pendingCommandReply?.complete(envelope)
    }

    /** Frames that are also broadcast finish the pending command only when they reply to its messageId. */
    private fun completePendingCommandByReply(envelope: SocketEnvelope) {
        // The null check stops a broadcast without inReplyTo from matching when no messageId is
        // pending.
        if (envelope.inReplyTo != null && envelope.inReplyTo == pendingCommandMessageId) {
            completePendingCommand(envelope)
        }
    }

    private fun completePendingCommandByMessageId(ackEnvelope: SocketEnvelope) {
        // An ack is matched on its own messageId, not on inReplyTo.
        if (ackEnvelope.messageId == pendingCommandMessageId) {
            pendingCommandReply?.complete(ackEnvelope)
        }
    }

    // ---- outgoing frames -----------------------------------------------

    private suspend fun sendEnvelope(
        connection: RealtimeSocketConnection,
        type: String,
        roomId: String? = null,
        payload: JsonElement = JsonNull,
        messageId: String = randomMessageId(),
    ) {
        // Outgoing envelopes carry no inReplyTo.
        val envelope = SocketEnvelope(
            messageId = messageId,
            type = type,
            roomId = roomId,
            payload = payload,
        )
        // Send failures are swallowed, and callers get no signal. The connection loop notices the
        // dead socket through its incoming stream.
        try {
            connection.send(apiJson.encodeToString(SocketEnvelope.serializer(), envelope))
        } catch (e: Throwable) {
            // connection already dead -- the outer loop will reconnect.
        }
    }

    /** Sends onto whatever socket is current, if any. No-op when
     * disconnected. */
    internal suspend fun sendCurrent(
        type: String,
        roomId: String? = null,
        payload: JsonElement = JsonNull,
        messageId: String = randomMessageId(),
    ) {
        // Reads the current socket once, so a reconnect in the middle of the send cannot swap it.
        val connection = currentConnection ?: return
        sendEnvelope(connection, type, roomId, payload, messageId)
    }

    // ---- flows -----------------------------------------------------------

    override fun subscribeToRoomsList(gameId: String): Flow<List<RoomSummaryDto>> = callbackFlow {
        // The gameId is counted even while offline. If sendCurrent finds no socket here, the
        // replay after the connection opens still sends the subscribe.
        connect()
        subscriptionMutex.withLock {
            val count = subscribedGameIds[gameId] ?: 0
            subscribedGameIds[gameId] = count + 1
            if (count == 0) {
                sendCurrent(
                    "room.subscribe",
                    payload = apiJson.encodeToJsonElement(SubscribePayload(gameId)),
                )
            }
        }

        // The forwarding collector runs in the client scope and pushes matching room lists into
        // this flow's channel.
        val job = scope.launch {
            roomsListUpdates
                .filter { (id, _) -> id == gameId }
                .collect { (_, rooms) -> send(rooms) }
        }

        // The decrement is launched in the client scope because the awaitClose block cannot
        // suspend. Example: two collectors on one gameId. Only the first sends subscribe, and the
        // count becomes 2. Closing one leaves 1, and closing the second removes the entry and
        // sends unsubscribe.
        awaitClose {
            job.cancel()
            scope.launch {
                subscriptionMutex.withLock {
                    // A missing entry counts as 1, so it drops to 0 and is removed.
                    val count = (subscribedGameIds[gameId] ?: 1) - 1
                    if (count <= 0) {
                        subscribedGameIds.remove(gameId)
                        sendCurrent(
                            "room.unsubscribe",
                            payload = apiJson.encodeToJsonElement(SubscribePayload(gameId)),
                        )
                    } else {
                        subscribedGameIds[gameId] = count
                    }
                }
            }
        }
    }

    /**
     * Sends nothing to the server; it only filters frames that the socket already receives.
     */
    override fun roomState(roomId: String): Flow<RoomStateDto> = callbackFlow {
        connect()
        val job = scope.launch {
            roomStateUpdates
                .filter { (id, _) -> id == roomId }
                .collect { (_, state) -> send(state) }
        }
        awaitClose { job.cancel() }
    }

    /**
     * Emits Unit for each room.started frame whose roomId matches.
     */
    override fun roomStarted(roomId: String): Flow<Unit> = callbackFlow {
        connect()
        val job = scope.launch {
            roomStartedEvents.filter { it == roomId }.collect { send(Unit) }
        }
        awaitClose { job.cancel() }
    }

    /**
     * Only chat frames whose envelope roomId matches are forwarded.
     */
    override fun chatMessages(roomId: String): Flow<ChatMessageDto> = callbackFlow {
        connect()
        val job = scope.launch {
            chatEvents
                .filter { (id, _) -> id == roomId }
                .collect { (_, msg) -> send(msg) }
        }
        awaitClose { job.cancel() }
    }

    /**
     * Forwards both snapshots and event batches for the room, in arrival order.
     */
    override fun gameMessages(roomId: String): Flow<GameServerMessage> = callbackFlow {
        connect()
        val job = scope.launch {
            gameFrames
                .filter { (id, _) -> id == roomId }
                .collect { (_, msg) -> send(msg) }
        }
        awaitClose { job.cancel() }
    }

    // ---- outgoing commands ---------------------------------------------

    override suspend fun sendGameCommand(roomId: String, command: Command) {
        // No reply is awaited. The frame goes out only if a socket is current after the wait.
        ensureConnected()
        sendCurrent(
            "game.command",
            roomId = roomId,
            payload = apiJson.encodeToJsonElement(GameCommandPayload(command)),
        )
    }

    override suspend fun sendChat(roomId: String, text: String, presetId: String?) {
        // No reply is awaited. The frame goes out only if a socket is current after the wait.
        ensureConnected()
        sendCurrent(
            "chat.send",
            roomId = roomId,
            payload = apiJson.encodeToJsonElement(ChatSendPayload(text, presetId)),
        )
    }

    override suspend fun joinRoom(roomId: String?, code: String?): Result<RoomStateDto> =
        commandMutex.withLock {
            // The connection wait happens inside the lock, so a second command cannot start while
            // this one is still connecting.
            ensureConnected()?.let { return@withLock Result.failure(it) }
            val payload = JoinPayload(roomId, code)
            val messageId = randomMessageId()
            // The id and deferred are set before sending so that even a very fast reply finds
            // them.
            pendingCommandMessageId = messageId
            val reply = CompletableDeferred<SocketEnvelope>()
            pendingCommandReply = reply

            sendCurrent("room.join", payload = apiJson.encodeToJsonElement(payload), messageId = messageId)

            val envelope = withTimeoutOrNull(requestTimeoutMillis) { reply.await() }
            // Cleared after the wait, so late frames complete nothing.
            pendingCommandReply = null
            pendingCommandMessageId = null

            if (envelope == null) {
                return@withLock Result.failure(RealtimeTimeoutException())
            }
            if (envelope.type == "error") {
                return@withLock Result.failure(decodeRoomCommandError(envelope))
            }
            // An ack, a room.started or any other type that completed the deferred counts as a
            // failure here.
            if (envelope.type != "room.state" && envelope.type != "room.player_joined") {
                return@withLock Result.failure(IllegalStateException("Unexpected reply type: ${envelope.type}"))
            }
            val state = runCatching { apiJson.decodeFromJsonElement<RoomStateDto>(envelope.payload) }.getOrNull()
                ?: return@withLock Result.failure(IllegalStateException("Malformed room.state reply"))
            // Stored only after a successful reply, so only confirmed joins are replayed on
            // reconnect.
            lastJoinPayload = payload
            joinedRoomId = state.room.id
            Result.success(state)
        }

    override suspend fun leaveRoom(roomId: String): Result<Unit> =
        commandMutex.withLock {
            // Same single-pending-command steps as joinRoom.
            ensureConnected()?.let { return@withLock Result.failure(it) }
            val messageId = randomMessageId()
            pendingCommandMessageId = messageId
            val reply = CompletableDeferred<SocketEnvelope>()
            pendingCommandReply = reply

            // Any non-error reply that completes the deferred counts as success, whether it is an
            // ack or a broadcast that replies to this messageId.
            sendCurrent("room.leave", roomId = roomId, messageId = messageId)

            // leaving returns ack, or error on failure
            val envelope = withTimeoutOrNull(requestTimeoutMillis) { reply.await() }
            pendingCommandReply = null
            pendingCommandMessageId = null

            if (envelope == null) {
                return@withLock Result.failure(RealtimeTimeoutException())
            }
            if (envelope.type == "error") {
                return@withLock Result.failure(decodeRoomCommandError(envelope))
            }

            // With the join cleared, later reconnects no longer resend it.
            lastJoinPayload = null
            joinedRoomId = null
            Result.success(Unit)
        }

    override suspend fun startRoom(roomId: String): Result<Unit> =
        commandMutex.withLock {
            // Success arrives as room.started, which completes the deferred without checking
            // inReplyTo.
            ensureConnected()?.let { return@withLock Result.failure(it) }
            val messageId = randomMessageId()
            pendingCommandMessageId = messageId
            val reply = CompletableDeferred<SocketEnvelope>()
            pendingCommandReply = reply

            sendCurrent("room.start", roomId = roomId, messageId = messageId)

            // success arrives as `room.started`, failure as `error`; both
            // complete the pending reply in onFrame.
            val envelope = withTimeoutOrNull(requestTimeoutMillis) { reply.await() }
            pendingCommandReply = null
            pendingCommandMessageId = null

            if (envelope == null) {
                return@withLock Result.failure(RealtimeTimeoutException())
            }
            if (envelope.type == "error") {
                return@withLock Result.failure(decodeRoomCommandError(envelope))
            }
            Result.success(Unit)
        }

    /**
     * Falls back to code UNKNOWN, and to RoomErrorCodes' message for the code when the payload has
     * no messageFa. The payload's roomId is passed along when present.
     */
    private fun decodeRoomCommandError(envelope: SocketEnvelope): RoomCommandException {
        val payload = runCatching { apiJson.decodeFromJsonElement<ErrorPayload>(envelope.payload) }.getOrNull()
        val code = payload?.code ?: "UNKNOWN"
        val message = payload?.messageFa ?: RoomErrorCodes.messageFa(code)
        return RoomCommandException(code, message, payload?.roomId)
    }

    /**
     * Builds 32 lowercase hex characters from 16 random bytes. Each byte is masked to 0..255 and
     * padded, so -1 becomes "ff" and 10 becomes "0a".
     */
    private fun randomMessageId(): String {
        val bytes = Random.nextBytes(16)
        return bytes.joinToString(separator = "") { (it.toInt() and 0xff).toString(radix = 16).padStart(2, '0') }
    }
}
