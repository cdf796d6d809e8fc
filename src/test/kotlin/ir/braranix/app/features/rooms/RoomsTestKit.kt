/*
 * Shared doubles and helpers for the rooms tests. ScriptedRealtime and ScriptedRooms record each
 * call as a short string in sent or calls and return whatever the test has scripted. A test sets a
 * reply, fires an event and compares the recorded strings. room, player and roomState build DTOs
 * with fixed defaults, and answering builds a reflection proxy for interfaces the tests barely
 * touch. idle, idleFor and collected run and observe coroutines on Robolectric's main looper,
 * where the view models launch their work.
 */
package ir.braranix.app.features.rooms

import ir.braranix.app.core.network.ApiResult
import ir.braranix.app.core.realtime.ConnectionState
import ir.braranix.app.core.realtime.GameServerMessage
import ir.braranix.app.core.realtime.RealtimeClient
import ir.braranix.app.features.rooms.domain.model.RoomCommandResult
import ir.braranix.app.features.rooms.domain.repository.RoomRepository
import ir.braranix.app.shared.engine.ruleset.Command
import ir.braranix.app.shared.rooms.ChatMessageDto
import ir.braranix.app.shared.rooms.RoomPlayerDto
import ir.braranix.app.shared.rooms.RoomStateDto
import ir.braranix.app.shared.rooms.RoomStatus
import ir.braranix.app.shared.rooms.RoomSummaryDto
import ir.braranix.app.shared.rooms.RoomVisibility
import java.lang.reflect.Proxy
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/** Records the room commands the app sends over the socket; each reply is scripted by the test. */
class ScriptedRealtime : RealtimeClient {
    /**
     * Commands in the order they were sent, such as "join r1", "join code=ABC234", "leave old" or
     * "start r1".
     */
    val sent = mutableListOf<String>()
    /**
     * A suspend lambda, so a test can hold the join open, as the lobby test does with its gate.
     * Left unset, any join fails with an error.
     */
    var joinReply: suspend (roomId: String?, code: String?) -> Result<RoomStateDto> = { _, _ -> error("no join reply") }
    var leaveReply: Result<Unit> = Result.success(Unit)
    var startReply: Result<Unit> = Result.success(Unit)
    /**
     * With no replay, a value emitted while nothing collects is dropped. extraBufferCapacity lets
     * tryEmit succeed without suspending while up to eight values wait for a slow collector.
     */
    val states = MutableSharedFlow<RoomStateDto>(extraBufferCapacity = 8)
    val started = MutableSharedFlow<Unit>(extraBufferCapacity = 8)
    val roomsLists = MutableSharedFlow<List<RoomSummaryDto>>(extraBufferCapacity = 8)

    /**
     * Throws if anything reads the connection state; the flows below that throw "unused" also fail
     * the test if called.
     */
    override val connectionState: StateFlow<ConnectionState> get() = error("unused")
    override fun connect() = Unit
    override fun disconnect() = Unit
    override fun subscribeToRoomsList(gameId: String): Flow<List<RoomSummaryDto>> = roomsLists
    /**
     * The same flow for every room id, so an emitted state reaches whichever room is subscribed.
     */
    override fun roomState(roomId: String): Flow<RoomStateDto> = states
    override fun chatMessages(roomId: String): Flow<ChatMessageDto> = error("unused")
    override fun roomStarted(roomId: String): Flow<Unit> = started
    override fun gameMessages(roomId: String): Flow<GameServerMessage> = error("unused")
    override suspend fun sendChat(roomId: String, text: String, presetId: String?) = error("unused")
    override suspend fun sendGameCommand(roomId: String, command: Command) = error("unused")

    override suspend fun joinRoom(roomId: String?, code: String?): Result<RoomStateDto> {
        // When a code is given, it is recorded instead of the room id.
        sent += if (code != null) "join code=$code" else "join $roomId"
        return joinReply(roomId, code)
    }

    override suspend fun leaveRoom(roomId: String): Result<Unit> {
        sent += "leave $roomId"
        return leaveReply
    }

    override suspend fun startRoom(roomId: String): Result<Unit> {
        sent += "start $roomId"
        return startReply
    }
}

/** REST side of the rooms feature with scripted answers. */
class ScriptedRooms : RoomRepository {
    val calls = mutableListOf<String>()
    var openRooms: ApiResult<List<RoomSummaryDto>> = ApiResult.Success(emptyList())
    var publicRooms: ApiResult<List<RoomSummaryDto>> = ApiResult.Success(emptyList())
    /**
     * By default a create succeeds with room r1, which the create test expects in the pushed
     * lobby.
     */
    var createReply: RoomCommandResult<RoomStateDto> = RoomCommandResult.Success(roomState("r1"))

    /**
     * also returns the scripted result unchanged after recording the call.
     */
    override suspend fun listOpenRooms(gameId: String) = openRooms.also { calls += "open $gameId" }
    override suspend fun listAllPublicRooms() = publicRooms.also { calls += "public" }
    override suspend fun previewByCode(code: String): ApiResult<RoomSummaryDto> = error("unused")
    override suspend fun createRoom(gameId: String, visibility: RoomVisibility) =
        createReply.also { calls += "create $gameId $visibility" }
    override suspend fun joinByCode(code: String): RoomCommandResult<RoomStateDto> = error("unused")
}

/**
 * Every summary gets code ABC234, owner u1 and a playerCount of 1, whatever players the room state
 * holds.
 */
fun room(id: String, gameId: String = "othello", status: RoomStatus = RoomStatus.WAITING, min: Int = 2, max: Int = 4) =
    RoomSummaryDto(
        id = id, gameId = gameId, code = "ABC234", visibility = RoomVisibility.PUBLIC, ownerId = "u1",
        ownerName = "Owner", status = status, minPlayers = min, maxPlayers = max, playerCount = 1, createdAt = 0L,
    )

/**
 * The display name is "P" followed by the seat number, so seat 0 is "P0".
 */
fun player(userId: String, seat: Int, owner: Boolean = false) =
    RoomPlayerDto(seat = seat, userId = userId, displayName = "P$seat", isOwner = owner, isConnected = true)

/**
 * The summary inside keeps playerCount 1 even when several players are passed.
 */
fun roomState(id: String, vararg players: RoomPlayerDto, gameId: String = "othello", status: RoomStatus = RoomStatus.WAITING) =
    RoomStateDto(room(id, gameId, status), players.toList())

/**
 * An implementation of [T] whose members answer from [answers] by name (suspend members too,
 * as long as they answer at once); any other member fails the test.
 */
inline fun <reified T> answering(vararg answers: Pair<String, Any?>): T {
    val byName = answers.toMap()
    return Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, method, _ ->
        if (method.name in byName) byName[method.name] else error("unexpected call ${method.name}")
    } as T
}

/** Runs everything the main looper has due (view models launch on the main dispatcher). */
fun idle() = org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle()

/** Moves the main looper's clock on by [ms], running what falls due. */
fun idleFor(ms: Long) =
    org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms))

/** Collects [flow] on the main dispatcher into a list, from now until the test ends. */
fun <T> collected(flow: Flow<T>): List<T> {
    val out = mutableListOf<T>()
    kotlinx.coroutines.CoroutineScope(kotlinx.coroutines.Dispatchers.Main.immediate).launch { flow.collect { out += it } }
    return out
}

/** A private constructor value of a screen, e.g. the `resuming` flag of a pushed lobby. */
fun Any.arg(name: String): Any? = javaClass.getDeclaredField(name).apply { isAccessible = true }.get(this)

/**
 * Its id "othello" is the gameId that ScriptedRooms records in its "create othello" call.
 */
val othello = ir.braranix.app.shared.catalog.GameDto(
    "othello", "اتللو", "", 2, 2, 15, ir.braranix.app.shared.catalog.GameStatus.AVAILABLE, "othello_cover", false, false,
)
