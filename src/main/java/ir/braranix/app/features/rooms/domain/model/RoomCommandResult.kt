package ir.braranix.app.features.rooms.domain.model

/** Result of a room command. */
sealed interface RoomCommandResult<out T> {
    data class Success<T>(val data: T) : RoomCommandResult<T>
    /**
     * Failure is a RoomCommandResult<Nothing>, so through `out T` one Failure fits any result
     * type.
     */
    data class Failure(val error: RoomActionError) : RoomCommandResult<Nothing>
}
