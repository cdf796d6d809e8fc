/*
 * Declares the room data calls: discovery reads wrap their results in ApiResult, while the create
 * and join commands return RoomCommandResult.
 */
package ir.braranix.app.features.rooms.domain.repository

import ir.braranix.app.core.network.ApiResult
import ir.braranix.app.features.rooms.domain.model.RoomCommandResult
import ir.braranix.app.shared.rooms.RoomStateDto
import ir.braranix.app.shared.rooms.RoomSummaryDto
import ir.braranix.app.shared.rooms.RoomVisibility

/** Room discovery reads and room commands. */
interface RoomRepository {
    suspend fun listOpenRooms(gameId: String): ApiResult<List<RoomSummaryDto>>
    suspend fun listAllPublicRooms(): ApiResult<List<RoomSummaryDto>>
    suspend fun previewByCode(code: String): ApiResult<RoomSummaryDto>

    /**
     * A Failure from these commands carries a RoomActionError, whose optional roomId names the
     * room the error refers to.
     */
    suspend fun createRoom(gameId: String, visibility: RoomVisibility): RoomCommandResult<RoomStateDto>
    suspend fun joinByCode(code: String): RoomCommandResult<RoomStateDto>
}
