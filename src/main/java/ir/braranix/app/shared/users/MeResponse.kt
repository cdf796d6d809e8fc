/*
 * Serializable user profile record; currentRoomId defaults to null, so JSON without that field
 * still decodes.
 */
package ir.braranix.app.shared.users

import kotlinx.serialization.Serializable

@Serializable
data class MeResponse(
    val id: String,
    val displayName: String,
    val avatarId: String,
    val tag: String,
    val maskedEmail: String,
    val createdAt: String,
    val currentRoomId: String? = null,
)
