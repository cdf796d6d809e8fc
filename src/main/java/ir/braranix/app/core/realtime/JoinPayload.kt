package ir.braranix.app.core.realtime

import kotlinx.serialization.Serializable

/**
 * Payload of `room.join`: a room id, or an invite code. The client's JSON omits nulls, so only
 * the one given is sent.
 */
@Serializable
internal data class JoinPayload(
    val roomId: String? = null,
    val code: String? = null,
)
