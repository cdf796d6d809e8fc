package ir.braranix.app.features.rooms.application.usecase

import ir.braranix.app.core.network.ApiResult
import ir.braranix.app.features.rooms.domain.repository.RoomRepository
import ir.braranix.app.shared.rooms.RoomSummaryDto
import org.koin.core.annotation.Factory

/** Read-only room preview by share code. The result is a typed
 *  [ir.braranix.app.core.network.ApiResult]. */
@Factory
class PreviewRoomByCodeUseCase(
    private val repository: RoomRepository,
) {
    /**
     * Read-only, so nothing is joined and the result is a summary rather than full room state.
     */
    suspend fun execute(code: String): ApiResult<RoomSummaryDto> =
        repository.previewByCode(code)
}
