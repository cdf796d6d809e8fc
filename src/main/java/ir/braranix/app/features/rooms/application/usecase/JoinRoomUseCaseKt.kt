@file:JvmName("JoinRoomUseCaseKt")

package ir.braranix.app.features.rooms.application.usecase

import ir.braranix.app.core.realtime.RoomCommandException
import ir.braranix.app.features.rooms.domain.model.RoomActionError

/**
 * Translate a raw command exception into a typed [RoomActionError].
 *  - [RoomCommandException] →
 *    [RoomActionErrorException] wrapping the matching
 *    [RoomActionError].
 *  - Anything else passes through unchanged.
 */
fun toActionError(error: Throwable): Throwable =
    when (error) {
        is RoomCommandException ->
            RoomActionErrorException(RoomActionError.from(error))
        else -> error
    }
