/*
 * Serializable reply giving two countdowns in seconds: one until a resend is allowed, one until
 * the code expires.
 */
package ir.braranix.app.shared.auth

import kotlinx.serialization.Serializable

@Serializable
data class OtpRequestResponse(
    val resendAvailableInSeconds: Int,
    val codeExpiresInSeconds: Int,
)
