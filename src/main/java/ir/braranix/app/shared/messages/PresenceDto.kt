package ir.braranix.app.shared.messages

import kotlinx.serialization.Serializable

/** The peer's online state. */
@Serializable
data class PresenceDto(
    val online: Boolean,
    /** When the peer was last seen; `null` when unknown. */
    val lastSeenAt: Long? = null,
)
