package ir.braranix.app.features.rooms.application.usecase

import ir.braranix.app.core.realtime.RealtimeClient
import ir.braranix.app.shared.rooms.RoomStateDto
import org.koin.core.annotation.Factory

/**
 * Application-layer wrapper that maps the realtime client's low-level
 * `RoomCommandException` failures into the typed `RoomActionError`
 * contract.
 */
@Factory
class JoinRoomUseCase(private val realtimeClient: RealtimeClient) {
    suspend fun execute(roomId: String): Result<RoomStateDto> {
        val result = realtimeClient.joinRoom(roomId)
        // On success the original Result is returned as it is, and only failures are rewritten.
        val error = result.exceptionOrNull() ?: return result
        // A failure that is not a RoomCommandException keeps its original throwable.
        return Result.failure(toActionError(error))
    }
}
