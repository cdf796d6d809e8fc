/*
 * Serializable payload holding just a game id, which unsubscribeFromRoomsList encodes for
 * room.unsubscribe messages.
 */
package ir.braranix.app.core.realtime

import kotlinx.serialization.Serializable

@Serializable internal data class SubscribePayload(val gameId: String)
