package ir.braranix.app.features.rooms.application.usecase

import ir.braranix.app.features.rooms.domain.model.RoomCommandResult
import ir.braranix.app.features.rooms.domain.repository.RoomRepository
import ir.braranix.app.shared.rooms.RoomStateDto
import org.koin.core.annotation.Factory

/** Joins a room by its share code. The result carries a [RoomStateDto]
 *  on success and is a [RoomCommandResult] either way. */
@Factory
class JoinRoomByCodeUseCase(
    private val repository: RoomRepository,
) {
    /**
     * The code is handed on unchanged, so any trimming or normalising must happen before this
     * call.
     */
    suspend fun execute(code: String): RoomCommandResult<RoomStateDto> =
        repository.joinByCode(code)
}
