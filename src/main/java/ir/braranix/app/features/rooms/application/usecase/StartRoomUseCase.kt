/*
 * Starts a room over the realtime client, turning RoomCommandException failures into
 * RoomActionErrorException through toActionError.
 */
package ir.braranix.app.features.rooms.application.usecase

import ir.braranix.app.core.realtime.RealtimeClient
import org.koin.core.annotation.Factory

@Factory
class StartRoomUseCase(private val realtimeClient: RealtimeClient) {
    suspend fun execute(roomId: String): Result<Unit> {
        val result = realtimeClient.startRoom(roomId)
        // On success the client's Result is returned as is.
        val error = result.exceptionOrNull() ?: return result
        return Result.failure(toActionError(error))
    }
}
