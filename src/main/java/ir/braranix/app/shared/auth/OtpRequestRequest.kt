/*
 * Serializable request body holding the email address that a code is requested for.
 */
package ir.braranix.app.shared.auth

import kotlinx.serialization.Serializable

@Serializable
data class OtpRequestRequest(
    val email: String,
)
