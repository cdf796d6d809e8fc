package standin

import io.ktor.server.websocket.DefaultWebSocketServerSession
import io.ktor.websocket.Frame
import io.ktor.websocket.readText
import ir.braranix.app.shared.engine.event.projectFor
import ir.braranix.app.shared.engine.games.basketball.BasketballRuleSet
import ir.braranix.app.shared.engine.games.bowling.BowlingRuleSet
import ir.braranix.app.shared.engine.games.cuppong.CupPongRuleSet
import ir.braranix.app.shared.engine.games.dotsandboxes.DotsAndBoxesRuleSet
import ir.braranix.app.shared.engine.games.explodingkittens.ExplodingKittensRuleSet
import ir.braranix.app.shared.engine.games.ludo.LudoRuleSet
import ir.braranix.app.shared.engine.games.maropele.MaroPeleRuleSet
import ir.braranix.app.shared.engine.games.othello.OthelloRuleSet
import ir.braranix.app.shared.engine.games.razjangal.RazJangalRuleSet
import ir.braranix.app.shared.engine.games.soccer.SoccerRuleSet
import ir.braranix.app.shared.engine.rng.SeededRng
import ir.braranix.app.shared.engine.ruleset.RuleSet
import ir.braranix.app.shared.engine.ruleset.StepResult
import ir.braranix.app.shared.friends.FriendEventPayload
import ir.braranix.app.shared.game.GameCommandPayload
import ir.braranix.app.shared.game.GameEventsPayload
import ir.braranix.app.shared.game.GameSnapshotPayload
import ir.braranix.app.shared.game.SequencedEventPayload
import ir.braranix.app.shared.messages.ClientTypingPayload
import ir.braranix.app.shared.messages.DirectTypingPayload
import ir.braranix.app.shared.rooms.ChatLimits
import ir.braranix.app.shared.rooms.ChatMessageDto
import ir.braranix.app.shared.rooms.ChatSendPayload
import ir.braranix.app.shared.rooms.RoomErrorCodes
import ir.braranix.app.shared.rooms.RoomPlayerDto
import ir.braranix.app.shared.rooms.RoomStateDto
import ir.braranix.app.shared.rooms.RoomStatus
import ir.braranix.app.shared.rooms.RoomSummaryDto
import ir.braranix.app.shared.rooms.RoomVisibility
import ir.braranix.app.shared.rooms.RoomsListUpdatePayload
import ir.braranix.app.shared.socket.SocketEnvelope
import kotlin.random.Random
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.encodeToJsonElement

/*
 * Stand-in for the app's server (not the real one): its two sockets. The rooms/game socket serves rooms,
 * their lobby and the online games, run on the app's own shared/engine rule sets; the chat socket delivers
 * direct messages, typing, read receipts and friend events that the REST calls cause.
 */

class Match(val gameId: String, val players: List<String>, val winners: List<String>, val endedAt: Long)

class Connection(val session: DefaultWebSocketServerSession) {
    var userId: String? = null
    val subscriptions = mutableSetOf<String>()
}

@Serializable
private class TokenPayload(val token: String)

@Serializable
private class JoinRequest(val roomId: String? = null, val code: String? = null)

@Serializable
private class GameIdPayload(val gameId: String)

@Serializable
private class ErrorBody(val code: String, val messageFa: String, val roomId: String? = null)

class Sockets(private val server: StandInServer) {
    private val store get() = server.store
    private val roomConnections = mutableListOf<Connection>()
    private val chatConnections = mutableListOf<Connection>()
    val matches = mutableListOf<Match>()
    private var nextMessage = 1L

    /** The app's rule sets, by the game ids of the catalog. */
    private fun ruleSetFor(gameId: String): RuleSet? = when (gameId) {
        "othello" -> OthelloRuleSet()
        "dots_and_boxes" -> DotsAndBoxesRuleSet()
        "mench" -> LudoRuleSet(4)
        "mench_6" -> LudoRuleSet(6)
        "mar_o_pele" -> MaroPeleRuleSet()
        "raz_jangal" -> RazJangalRuleSet()
        "exploding_kittens" -> ExplodingKittensRuleSet()
        "bowling" -> BowlingRuleSet()
        "basketball" -> BasketballRuleSet()
        "cup_pong" -> CupPongRuleSet()
        "soccer" -> SoccerRuleSet()
        else -> null
    }

    fun isOnline(userId: String) = (roomConnections + chatConnections).any { it.userId == userId }

    // ---- DTOs ----

    fun summary(room: Room) = RoomSummaryDto(
        id = room.id, gameId = room.gameId, code = room.code, visibility = room.visibility,
        ownerId = room.ownerId, ownerName = store.users[room.ownerId]?.displayName.orEmpty(),
        status = room.status, minPlayers = room.minPlayers, maxPlayers = room.maxPlayers,
        playerCount = room.seats.size, createdAt = room.createdAt,
    )

    fun state(room: Room, startedNow: Boolean = false) = RoomStateDto(
        room = summary(room),
        players = room.seats.map { seat ->
            RoomPlayerDto(
                seat = seat.seat, userId = seat.userId, displayName = store.users[seat.userId]?.displayName.orEmpty(),
                isOwner = seat.userId == room.ownerId, isConnected = roomConnections.any { it.userId == seat.userId },
            )
        },
        startedNow = startedNow,
    )

    /** Public rooms still waiting for players, of one game or of all. */
    fun openRooms(gameId: String?) = store.rooms.values
        .filter { it.visibility == RoomVisibility.PUBLIC && it.status == RoomStatus.WAITING && (gameId == null || it.gameId == gameId) }
        .map { summary(it) }

    // ---- sending ----

    private suspend fun send(
        connection: Connection, type: String, payload: JsonElement = JsonNull,
        roomId: String? = null, inReplyTo: String? = null, messageId: String = "s-${nextMessage++}",
    ) {
        val envelope = SocketEnvelope(messageId = messageId, type = type, roomId = roomId, payload = payload, inReplyTo = inReplyTo)
        runCatching { connection.session.send(Frame.Text(json.encodeToString(SocketEnvelope.serializer(), envelope))) }
    }

    private suspend fun error(connection: Connection, code: String, inReplyTo: String?, roomId: String? = null) =
        send(connection, "error", json.encodeToJsonElement(ErrorBody(code, RoomErrorCodes.messageFa(code), roomId)), inReplyTo = inReplyTo)

    private suspend fun toRoom(room: Room, type: String, payload: JsonElement, except: String? = null) {
        for (connection in roomConnections.filter { c -> c.userId != except && room.seats.any { it.userId == c.userId } }) {
            send(connection, type, payload, roomId = room.id)
        }
    }

    suspend fun roomsListChanged(gameId: String) {
        val payload = json.encodeToJsonElement(RoomsListUpdatePayload(gameId, openRooms(gameId)))
        for (connection in roomConnections.filter { gameId in it.subscriptions }) send(connection, "rooms.list.update", payload)
    }

    suspend fun pushChat(userIds: Set<String>, type: String, payload: JsonElement) {
        for (connection in chatConnections.filter { it.userId in userIds }) send(connection, type, payload)
    }

    suspend fun befriend(requester: User, accepter: User, now: Long) {
        store.friendRequests.remove(requester.id to accepter.id)
        store.friendRequests.remove(accepter.id to requester.id)
        store.friends[requester.id to accepter.id] = now
        store.friends[accepter.id to requester.id] = now
        pushChat(setOf(requester.id), "friend.accepted", json.encodeToJsonElement(FriendEventPayload(friendDto(accepter, now))))
    }

    // ---- the rooms/game socket ----

    suspend fun serveRooms(session: DefaultWebSocketServerSession) = serve(session, roomConnections) { connection, envelope ->
        onRoomsFrame(connection, envelope)
    }

    suspend fun serveChat(session: DefaultWebSocketServerSession) = serve(session, chatConnections) { connection, envelope ->
        val userId = connection.userId
        if (envelope.type == "dm.typing" && userId != null) {
            val typing = runCatching { json.decodeFromJsonElement(ClientTypingPayload.serializer(), envelope.payload) }.getOrNull()
            val conv = typing?.let { store.conversations[it.conversationId] }
            if (conv != null && userId in setOf(conv.userA, conv.userB)) {
                pushChat(setOf(conv.peerOf(userId)), "dm.typing", json.encodeToJsonElement(DirectTypingPayload(conv.id, userId)))
            }
        }
    }

    private suspend fun serve(
        session: DefaultWebSocketServerSession,
        connections: MutableList<Connection>,
        onFrame: suspend (Connection, SocketEnvelope) -> Unit,
    ) {
        val connection = Connection(session)
        server.lock.withLock { connections += connection }
        try {
            for (frame in session.incoming) {
                val text = (frame as? Frame.Text)?.readText() ?: continue
                val envelope = runCatching { json.decodeFromString(SocketEnvelope.serializer(), text) }.getOrNull() ?: continue
                server.lock.withLock {
                    when (envelope.type) {
                        "ping" -> send(connection, "pong")
                        "auth" -> {
                            val token = runCatching { json.decodeFromJsonElement(TokenPayload.serializer(), envelope.payload).token }.getOrNull()
                            val user = store.userByToken(token)
                            if (user == null) {
                                error(connection, RoomErrorCodes.FORBIDDEN, envelope.messageId)
                            } else {
                                connection.userId = user.id
                                send(connection, "auth.ok", inReplyTo = envelope.messageId)
                            }
                        }
                        else -> onFrame(connection, envelope)
                    }
                }
            }
        } finally {
            server.lock.withLock {
                connections -= connection
                connection.userId?.let { store.lastSeen[it] = System.currentTimeMillis() }
            }
        }
    }

    private suspend fun onRoomsFrame(connection: Connection, envelope: SocketEnvelope) {
        when (envelope.type) {
            "room.subscribe", "room.unsubscribe" -> {
                val gameId = runCatching { json.decodeFromJsonElement(GameIdPayload.serializer(), envelope.payload).gameId }.getOrNull() ?: return
                if (envelope.type == "room.unsubscribe") {
                    connection.subscriptions -= gameId
                } else {
                    connection.subscriptions += gameId
                    send(connection, "rooms.list.update", json.encodeToJsonElement(RoomsListUpdatePayload(gameId, openRooms(gameId))))
                }
            }
            else -> {
                val userId = connection.userId ?: return error(connection, RoomErrorCodes.FORBIDDEN, envelope.messageId)
                when (envelope.type) {
                    "room.join" -> join(connection, userId, envelope)
                    "room.leave" -> leave(connection, userId, envelope)
                    "room.start" -> start(connection, userId, envelope)
                    "game.command" -> command(connection, userId, envelope)
                    "chat.send" -> chat(userId, envelope)
                }
            }
        }
    }

    private suspend fun join(connection: Connection, userId: String, envelope: SocketEnvelope) {
        val request = runCatching { json.decodeFromJsonElement(JoinRequest.serializer(), envelope.payload) }.getOrNull()
        val room = request?.roomId?.let { store.rooms[it] }
            ?: request?.code?.let { code -> store.rooms.values.firstOrNull { it.code == code.uppercase() } }
        val current = store.roomOf(userId)
        val member = room?.seats?.any { it.userId == userId } == true
        when {
            room == null || room.status == RoomStatus.CLOSED -> return error(connection, RoomErrorCodes.ROOM_NOT_FOUND, envelope.messageId)
            current != null && current.id != room.id ->
                return error(connection, RoomErrorCodes.ALREADY_IN_ROOM, envelope.messageId, current.id)
            !member && room.status != RoomStatus.WAITING -> return error(connection, RoomErrorCodes.ROOM_NOT_FOUND, envelope.messageId)
            !member && room.seats.size >= room.maxPlayers -> return error(connection, RoomErrorCodes.ROOM_FULL, envelope.messageId)
        }
        room!!
        if (!member) {
            val taken = room.seats.map { it.seat }.toSet()
            room.seats += Seat(userId, (0 until room.maxPlayers).first { it !in taken })
        }
        val state = json.encodeToJsonElement(state(room))
        send(connection, "room.state", state, roomId = room.id, inReplyTo = envelope.messageId)
        if (!member) {
            toRoom(room, "room.player_joined", state, except = userId)
            roomsListChanged(room.gameId)
        }
        room.game?.let { snapshot(connection, room, it) }
    }

    private suspend fun leave(connection: Connection, userId: String, envelope: SocketEnvelope) {
        val room = store.rooms[envelope.roomId]
        if (room == null || room.seats.none { it.userId == userId }) {
            return error(connection, RoomErrorCodes.ROOM_NOT_FOUND, envelope.messageId)
        }
        room.seats.removeAll { it.userId == userId }
        // The ack carries the leave's own messageId: that is how the client matches it.
        send(connection, "ack", roomId = room.id, messageId = envelope.messageId)
        val game = room.game
        if (game != null && room.status == RoomStatus.STARTED) {
            val result = game.ruleSet.removePlayer(game.state, userId)
            if (result is StepResult.Success) applyStep(room, game, result)
        }
        if (room.seats.isEmpty()) {
            room.status = RoomStatus.CLOSED
        } else {
            val ownerLeft = room.ownerId == userId
            if (ownerLeft) room.ownerId = room.seats.first().userId
            toRoom(room, if (ownerLeft) "room.owner_changed" else "room.player_left", json.encodeToJsonElement(state(room)))
        }
        roomsListChanged(room.gameId)
    }

    private suspend fun start(connection: Connection, userId: String, envelope: SocketEnvelope) {
        val room = store.rooms[envelope.roomId] ?: return error(connection, RoomErrorCodes.ROOM_NOT_FOUND, envelope.messageId)
        val ruleSet = ruleSetFor(room.gameId)
        when {
            room.ownerId != userId -> return error(connection, RoomErrorCodes.NOT_OWNER, envelope.messageId)
            room.status != RoomStatus.WAITING || room.seats.size < room.minPlayers || ruleSet == null ->
                return error(connection, RoomErrorCodes.UNKNOWN, envelope.messageId)
        }
        val rng = SeededRng(Random.nextLong())
        val playerIds = room.seats.sortedBy { it.seat }.map { it.userId }
        val game = GameSession(ruleSet!!, ruleSet.setup(playerIds, 1, JsonObject(emptyMap()), rng), rng)
        room.game = game
        room.status = RoomStatus.STARTED
        toRoom(room, "room.started", JsonNull)
        toRoom(room, "room.state", json.encodeToJsonElement(state(room, startedNow = true)))
        for (c in roomConnections.filter { c -> room.seats.any { it.userId == c.userId } }) snapshot(c, room, game)
        roomsListChanged(room.gameId)
    }

    private suspend fun snapshot(connection: Connection, room: Room, game: GameSession) {
        val payload = GameSnapshotPayload(game.state.projectFor(connection.userId), game.seq)
        send(connection, "game.snapshot", json.encodeToJsonElement(payload), roomId = room.id)
    }

    private suspend fun command(connection: Connection, userId: String, envelope: SocketEnvelope) {
        val room = store.rooms[envelope.roomId]
        val game = room?.game
        if (room == null || game == null || room.seats.none { it.userId == userId }) {
            return error(connection, RoomErrorCodes.ROOM_NOT_FOUND, envelope.messageId)
        }
        val command = runCatching { json.decodeFromJsonElement(GameCommandPayload.serializer(), envelope.payload).command }.getOrNull()
            ?: return error(connection, RoomErrorCodes.UNKNOWN, envelope.messageId)
        when (val result = game.ruleSet.apply(game.state, userId, command, game.rng)) {
            is StepResult.Success -> applyStep(room, game, result)
            // An illegal command changes nothing: the sender gets the state it should show again.
            is StepResult.Failure -> snapshot(connection, room, game)
        }
    }

    /** Takes a rule set's step: the events go out numbered, each player seeing only what is his to see. */
    private suspend fun applyStep(room: Room, game: GameSession, result: StepResult.Success) {
        game.state = result.newState
        val numbered = result.events.map { SequencedEventPayload(++game.seq, it) }
        for (connection in roomConnections.filter { c -> room.seats.any { it.userId == c.userId } }) {
            val visible = numbered.filter { it.event.visibility.isVisibleTo(connection.userId) }
            if (visible.isNotEmpty()) {
                send(connection, "game.events", json.encodeToJsonElement(GameEventsPayload(visible)), roomId = room.id)
            }
            snapshot(connection, room, game)
        }
        if (game.ruleSet.isFinished(game.state) && room.status == RoomStatus.STARTED) {
            room.status = RoomStatus.FINISHED
            matches += Match(room.gameId, game.state.players.map { it.id }, game.ruleSet.winners(game.state), System.currentTimeMillis())
            toRoom(room, "room.state", json.encodeToJsonElement(state(room)))
        }
    }

    private suspend fun chat(userId: String, envelope: SocketEnvelope) {
        val room = store.rooms[envelope.roomId] ?: return
        if (room.seats.none { it.userId == userId }) return
        val send = runCatching { json.decodeFromJsonElement(ChatSendPayload.serializer(), envelope.payload) }.getOrNull() ?: return
        // Free text is for subscribers; the preset messages are free.
        if (send.presetId == null && userId !in store.paidUsers) return
        val text = send.text.trim().take(ChatLimits.MAX_TEXT_LENGTH).ifEmpty { send.presetId ?: return }
        val user = store.users.getValue(userId)
        val message = ChatMessageDto(store.newId("m"), userId, user.displayName, text, System.currentTimeMillis(), user.avatarId)
        toRoom(room, "chat.message", json.encodeToJsonElement(message))
    }
}
