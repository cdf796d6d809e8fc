/*
 * Fetches the public rooms of every game in one repository call.
 */
package ir.braranix.app.features.rooms.application.usecase

import ir.braranix.app.core.network.ApiResult
import ir.braranix.app.features.rooms.domain.repository.RoomRepository
import ir.braranix.app.shared.rooms.RoomSummaryDto
import org.koin.core.annotation.Factory

/**
 * System-wide public-room lobby: the public-room list across every game.
 */
@Factory
class GetPublicRoomsUseCase(
    private val repository: RoomRepository,
) {
    /**
     * No game filter is taken; network or server failures stay inside the repository's ApiResult.
     */
    suspend fun execute(): ApiResult<List<RoomSummaryDto>> = repository.listAllPublicRooms()
}
