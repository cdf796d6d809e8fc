/*
 * Serializable reply that carries access and refresh tokens, a MeResponse user and a new-user
 * flag.
 */
package ir.braranix.app.shared.auth

import ir.braranix.app.shared.users.MeResponse
import kotlinx.serialization.Serializable

@Serializable
data class OtpVerifyResponse(
    val accessToken: String,
    val refreshToken: String,
    val user: MeResponse,
    val isNewUser: Boolean,
)
