/*
 * Serializable request body carrying the stored refresh token to exchange for new tokens.
 */
package ir.braranix.app.shared.auth

import kotlinx.serialization.Serializable

@Serializable
data class RefreshRequest(
    val refreshToken: String,
)
