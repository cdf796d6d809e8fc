/*
 * Serializable single-field message identifying the conversation that a client typing event
 * belongs to.
 */
package ir.braranix.app.shared.messages

import kotlinx.serialization.Serializable

@Serializable
data class ClientTypingPayload(val conversationId: String)
