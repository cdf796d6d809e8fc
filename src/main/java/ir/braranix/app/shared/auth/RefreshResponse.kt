package ir.braranix.app.shared.auth

import kotlinx.serialization.Serializable

/**
 * Both tokens are new: the server rotates the refresh token on every refresh.
 */
@Serializable
data class RefreshResponse(
    val accessToken: String,
    val refreshToken: String,
)
