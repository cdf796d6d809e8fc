package ir.braranix.app.features.rooms.application.usecase

import ir.braranix.app.features.rooms.domain.model.RoomCommandResult
import ir.braranix.app.features.rooms.domain.repository.RoomRepository
import ir.braranix.app.shared.rooms.RoomStateDto
import ir.braranix.app.shared.rooms.RoomVisibility
import org.koin.core.annotation.Factory

/** Creates a room for a game. The result carries a [RoomStateDto] on
 *  success and is a [RoomCommandResult] either way. */
@Factory
class CreateRoomUseCase(
    private val repository: RoomRepository,
) {
    /**
     * Passes straight through to the repository, and nothing here checks [gameId] or the
     * visibility.
     */
    suspend fun execute(
        gameId: String,
        visibility: RoomVisibility,
    ): RoomCommandResult<RoomStateDto> = repository.createRoom(gameId, visibility)
}
