/*
 * Holds one String; kotlinx.serialization encodes it as an object with a value field.
 */
package ir.braranix.app.shared.identity

import kotlinx.serialization.Serializable

@Serializable
public data class RoomId(public val value: String)
