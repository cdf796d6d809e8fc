/*
 * Defines the serializable envelope that wraps every socket message. Callers must give messageId
 * and type, while protocolVersion defaults to SocketProtocol.VERSION and payload defaults to
 * JsonNull.
 */
package ir.braranix.app.shared.socket

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull

@Serializable
data class SocketEnvelope(
    val protocolVersion: Int = SocketProtocol.VERSION,
    val messageId: String,
    val type: String,
    val roomId: String? = null,
    val seq: Long? = null,
    val payload: JsonElement = JsonNull,
    val inReplyTo: String? = null,
)
