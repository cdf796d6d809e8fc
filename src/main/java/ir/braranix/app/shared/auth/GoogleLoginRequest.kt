/*
 * Serializable Google login request; idToken and accessToken both default to null, while device,
 * version and platform have no defaults.
 */
package ir.braranix.app.shared.auth

import kotlinx.serialization.Serializable

@Serializable
data class GoogleLoginRequest(
    val idToken: String? = null,
    val accessToken: String? = null,
    val deviceId: String,
    val appVersion: String,
    val platform: String
)
