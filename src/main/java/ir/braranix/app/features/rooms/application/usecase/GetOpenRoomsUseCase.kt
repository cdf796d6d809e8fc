package ir.braranix.app.features.rooms.application.usecase

import ir.braranix.app.core.network.ApiResult
import ir.braranix.app.core.realtime.RealtimeClient
import ir.braranix.app.features.rooms.domain.repository.RoomRepository
import ir.braranix.app.shared.rooms.RoomSummaryDto
import kotlinx.coroutines.flow.Flow
import org.koin.core.annotation.Factory

/**
 * Fetches the list of open rooms for a game, either as a one-off
 * snapshot or as a live feed over the realtime client.
 */
@Factory
class GetOpenRoomsUseCase(
    private val repository: RoomRepository,
    private val realtimeClient: RealtimeClient,
) {
    /**
     * One-off snapshot. Failures come back as an ApiResult value, not as a thrown exception,
     * unlike the live flow below.
     */
    suspend fun execute(gameId: String): ApiResult<List<RoomSummaryDto>> =
        repository.listOpenRooms(gameId)

    /**
     * Opens the live open-rooms feed for [gameId] over the realtime
     * client.
     */
    fun observeLive(gameId: String): Flow<List<RoomSummaryDto>> =
        realtimeClient.subscribeToRoomsList(gameId)
}
