/*
 * Serializable request body that pairs an email and code with device, app-version and platform
 * details.
 */
package ir.braranix.app.shared.auth

import kotlinx.serialization.Serializable

@Serializable
data class OtpVerifyRequest(
    val email: String,
    val code: String,
    val deviceId: String,
    val appVersion: String,
    val platform: String,
)
