/*
 * Wraps a String as a serializable data class; any text, empty included, is accepted.
 */
package ir.braranix.app.shared.identity

import kotlinx.serialization.Serializable

@Serializable
public data class RoomCode(public val value: String)
