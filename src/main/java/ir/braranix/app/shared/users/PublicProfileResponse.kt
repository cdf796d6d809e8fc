/*
 * Serializable public profile data; userId may be absent from input and then takes its default.
 */
package ir.braranix.app.shared.users

import kotlinx.serialization.Serializable

@Serializable
data class PublicProfileResponse(
    val displayName: String,
    val avatarId: String,
    val tag: String,
    val userId: String = "",
)
