/*
 * Leaves a room through the realtime client and recasts RoomCommandException failures via
 * toActionError.
 */
package ir.braranix.app.features.rooms.application.usecase

import ir.braranix.app.core.realtime.RealtimeClient
import org.koin.core.annotation.Factory

@Factory
class LeaveRoomUseCase(private val realtimeClient: RealtimeClient) {
    suspend fun execute(roomId: String): Result<Unit> {
        val result = realtimeClient.leaveRoom(roomId)
        // A success returns the client's Result unchanged; other exceptions also pass through.
        val error = result.exceptionOrNull() ?: return result
        return Result.failure(toActionError(error))
    }
}
