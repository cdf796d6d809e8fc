/*
 * Serializable profile update data whose fields default to null, so either may be omitted.
 */
package ir.braranix.app.shared.users

import kotlinx.serialization.Serializable

@Serializable
data class UpdateProfileRequest(
    val displayName: String? = null,
    val avatarId: String? = null,
)
