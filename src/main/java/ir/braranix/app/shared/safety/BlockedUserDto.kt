/*
 * Serializable record of one blocked user's identity and display fields, plus blockedAt as a Long.
 */
package ir.braranix.app.shared.safety

import kotlinx.serialization.Serializable

@Serializable
data class BlockedUserDto(
    val userId: String,
    val displayName: String,
    val avatarId: String,
    val tag: String,
    val blockedAt: Long,
)
