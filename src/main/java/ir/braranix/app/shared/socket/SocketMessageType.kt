/*
 * Holds the string constants used as SocketEnvelope.type values, grouped by role: keepalive and
 * auth, server coordination updates, client intents, room lifecycle, chat, and direct-message or
 * friend events. A sender and a receiver must use the same literal for the same type, so changing
 * a string here changes what goes on the wire.
 */
package ir.braranix.app.shared.socket

object SocketMessageType {
    // Envelope-level messaging support.
    const val PING = "ping"
    const val PONG = "pong"
    const val AUTH = "auth"
    /**
     * Type strings use dot-separated namespaces, so "auth.ok" and "room.player_joined" read as
     * sub-kinds of auth and room.
     */
    const val AUTH_OK = "auth.ok"

    // Server-issued coordination messages.
    const val ROOMS_LIST_UPDATE = "rooms.list.update"
    const val ROOM_STATE = "room.state"
    const val ROOM_PLAYER_JOINED = "room.player_joined"
    const val ROOM_PLAYER_LEFT = "room.player_left"
    const val GAME_EVENTS = "game.events"
    const val GAME_SNAPSHOT = "game.snapshot"
    const val ERROR = "error"

    // Client intents.
    const val ROOM_SUBSCRIBE = "room.subscribe"
    const val ROOM_JOIN = "room.join"
    const val ROOM_LEAVE = "room.leave"
    const val ROOM_START = "room.start"
    const val GAME_COMMAND = "game.command"

    // Room lifecycle.
    const val ROOM_STARTED = "room.started"
    /**
     * ROOM_UNSUBSCRIBE is listed under room lifecycle, though it pairs with the ROOM_SUBSCRIBE
     * client intent.
     */
    const val ROOM_UNSUBSCRIBE = "room.unsubscribe"
    const val ROOM_OWNER_CHANGED = "room.owner_changed"

    // In-room chat.
    const val CHAT_SEND = "chat.send"
    const val CHAT_MESSAGE = "chat.message"
    const val ACK = "ack"

    // Direct messages, typing, read receipts and friend requests.
    const val DM_MESSAGE = "dm.message"
    const val DM_TYPING = "dm.typing"
    const val DM_READ = "dm.read"
    const val FRIEND_REQUEST = "friend.request"
    const val FRIEND_ACCEPTED = "friend.accepted"

    const val ECHO = "echo"
}
