/*
 * Serializable single-field message carrying the token string used for chat socket authentication.
 */
package ir.braranix.app.shared.messages

import kotlinx.serialization.Serializable

@Serializable
data class ChatSocketAuthPayload(val token: String)
