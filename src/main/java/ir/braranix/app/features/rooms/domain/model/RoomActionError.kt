package ir.braranix.app.features.rooms.domain.model

import ir.braranix.app.core.realtime.RoomCommandException
import ir.braranix.app.shared.rooms.RoomErrorCodes
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/**
 * User-facing error for a room command or read. `code` is the error code,
 * `messageFa` the Persian message, and `roomId` the room the error refers
 * to, when known.
 */
data class RoomActionError(
    val code: String,
    val messageFa: String,
    val roomId: String? = null,
) {
    companion object {
        fun from(exception: RoomCommandException): RoomActionError =
            RoomActionError(
                code = exception.code,
                messageFa = exception.message,
                roomId = exception.roomId,
            )

        /**
         * Builds an error from a code, message and optional JSON details,
         * reading `roomId` from the details object when it can be read.
         */
        fun from(code: String, message: String, details: JsonElement?): RoomActionError {
            // JsonNull is a JsonPrimitive, so it is skipped as well. runCatching turns an array
            // detail, or a non-primitive roomId, into a null roomId rather than a throw.
            val roomId = details?.takeUnless { it is JsonPrimitive }?.let { json ->
                runCatching { json.jsonObject["roomId"]?.jsonPrimitive?.content }.getOrNull()
            }
            return RoomActionError(code = code, messageFa = message, roomId = roomId)
        }

        /**
         * The code is "NETWORK", but the message is the one for "UNKNOWN"; the cause is not used.
         */
        fun network(cause: Throwable): RoomActionError =
            RoomActionError(code = "NETWORK", messageFa = RoomErrorCodes.messageFa("UNKNOWN"))
    }
}
