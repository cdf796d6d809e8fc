package standin

import ir.braranix.app.shared.engine.rng.SeededRng
import ir.braranix.app.shared.engine.ruleset.RuleSet
import ir.braranix.app.shared.engine.state.GameState
import ir.braranix.app.shared.rooms.RoomVisibility
import ir.braranix.app.shared.rooms.RoomStatus
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong
import kotlin.random.Random

/*
 * Stand-in for the app's server (not the real one): the in-memory state behind StandInServer.
 * Everything is lost when the process ends.
 */

class User(
    val id: String,
    /** Phone number (+98…) or "google:<id token>": what the user signs in with. */
    val login: String,
    var displayName: String,
    var avatarId: String,
    val tag: String,
    val createdAt: Long,
)

class Conversation(val id: String, val userA: String, val userB: String) {
    val messages = mutableListOf<StoredMessage>()
    /** userId -> time up to which that user has read. */
    val readAt = mutableMapOf<String, Long>()

    fun peerOf(userId: String) = if (userId == userA) userB else userA
}

class StoredMessage(
    val id: Long,
    val senderId: String,
    val text: String,
    val clientId: String,
    val sentAt: Long,
    val replyToId: Long?,
)

class Seat(val userId: String, val seat: Int)

class GameSession(val ruleSet: RuleSet, var state: GameState, val rng: SeededRng) {
    var seq = 0L
}

class Room(
    val id: String,
    val gameId: String,
    val code: String,
    val visibility: RoomVisibility,
    var ownerId: String,
    val minPlayers: Int,
    val maxPlayers: Int,
    val createdAt: Long,
) {
    var status = RoomStatus.WAITING
    val seats = mutableListOf<Seat>()
    var game: GameSession? = null
}

/** The server's state. Tests read and add users, tokens, rooms and conversations from their own thread while the server runs, so those maps are concurrent. */
class Store {
    val users = ConcurrentHashMap<String, User>()
    val accessTokens = ConcurrentHashMap<String, String>()
    val refreshTokens = ConcurrentHashMap<String, String>()
    /** Login (phone number) -> the last OTP code sent to it; tests read codes from here. */
    val otpCodes = mutableMapOf<String, String>()
    /** Users with an active subscription; only a test's own call adds one. */
    val paidUsers = mutableSetOf<String>()
    /** Purchase tokens the store would accept; only a test's own call adds one. */
    val validPurchaseTokens = mutableSetOf<String>()
    val devices = mutableMapOf<String, MutableSet<String>>()
    /** (from, to) pairs of pending friend requests. */
    val friendRequests = mutableMapOf<Pair<String, String>, Long>()
    /** Friendships, both directions stored, with the time they began. */
    val friends = mutableMapOf<Pair<String, String>, Long>()
    /** (blocker, blocked) -> when. */
    val blocks = mutableMapOf<Pair<String, String>, Long>()
    val reports = mutableListOf<Pair<String, String>>()
    val conversations = ConcurrentHashMap<String, Conversation>()
    val rooms = ConcurrentHashMap<String, Room>()
    var lastSeen = mutableMapOf<String, Long>()
    private val nextId = AtomicLong(1)

    fun newId(prefix: String) = "$prefix${nextId.getAndIncrement()}"
    fun nextMessageId() = nextId.getAndIncrement()

    fun newToken() = (1..32).map { TOKEN_CHARS[Random.nextInt(TOKEN_CHARS.length)] }.joinToString("")

    fun issueTokens(userId: String): Pair<String, String> {
        val access = newToken()
        val refresh = newToken()
        accessTokens[access] = userId
        refreshTokens[refresh] = userId
        return access to refresh
    }

    fun userByToken(token: String?): User? = token?.let { accessTokens[it] }?.let { users[it] }

    fun userByTag(tag: String): User? = users.values.firstOrNull { it.tag.equals(tag, ignoreCase = true) }

    fun newUser(login: String): User {
        var tag: String
        do {
            tag = (1..8).map { TAG_CHARS[Random.nextInt(TAG_CHARS.length)] }.joinToString("")
        } while (userByTag(tag) != null)
        // A new account gets a placeholder name that first-time setup lets the user change.
        val user = User(newId("u"), login, "بازیکن ${Random.nextInt(1000, 10000)}", "1", tag, System.currentTimeMillis())
        users[user.id] = user
        return user
    }

    fun areFriends(a: String, b: String) = (a to b) in friends

    fun isBlocked(a: String, b: String) = (a to b) in blocks || (b to a) in blocks

    fun roomOf(userId: String): Room? = rooms.values.firstOrNull { room ->
        room.status != RoomStatus.CLOSED && room.status != RoomStatus.FINISHED && room.seats.any { it.userId == userId }
    }

    fun conversationBetween(a: String, b: String): Conversation =
        conversations.values.firstOrNull { setOf(it.userA, it.userB) == setOf(a, b) }
            ?: Conversation(newId("c"), a, b).also { conversations[it.id] = it }

    fun newRoomCode(): String {
        var code: String
        do {
            code = (1..6).map { CODE_CHARS[Random.nextInt(CODE_CHARS.length)] }.joinToString("")
        } while (rooms.values.any { it.code == code })
        return code
    }

    private companion object {
        const val TOKEN_CHARS = "abcdefghijklmnopqrstuvwxyz0123456789"
        const val TAG_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789"
        // Room codes leave out O, 0, I and 1, as the app's code field does.
        const val CODE_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789"
    }
}
