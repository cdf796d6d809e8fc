/*
 * Declares the realtime contract: an observable connection state, connect and disconnect controls,
 * per-game and per-room event streams, and suspending calls that send chat or game commands or
 * change room membership.
 */
package ir.braranix.app.core.realtime

import ir.braranix.app.shared.engine.ruleset.Command
import ir.braranix.app.shared.rooms.ChatMessageDto
import ir.braranix.app.shared.rooms.RoomStateDto
import ir.braranix.app.shared.rooms.RoomSummaryDto
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow

/**
 * Realtime abstraction.
 */
interface RealtimeClient {
    val connectionState: StateFlow<ConnectionState>

    fun connect()
    fun disconnect()

    fun subscribeToRoomsList(gameId: String): Flow<List<RoomSummaryDto>>
    fun roomState(roomId: String): Flow<RoomStateDto>
    fun chatMessages(roomId: String): Flow<ChatMessageDto>
    fun roomStarted(roomId: String): Flow<Unit>
    fun gameMessages(roomId: String): Flow<GameServerMessage>

    suspend fun sendChat(roomId: String, text: String, presetId: String? = null)
    suspend fun sendGameCommand(roomId: String, command: Command)

    /**
     * The room can be named by id or by join code, and both default to null; the Result carries
     * the joined room's state.
     */
    suspend fun joinRoom(roomId: String? = null, code: String? = null): Result<RoomStateDto>
    suspend fun leaveRoom(roomId: String): Result<Unit>
    suspend fun startRoom(roomId: String): Result<Unit>
}
