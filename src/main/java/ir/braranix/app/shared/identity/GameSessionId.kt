/*
 * Wraps a raw String in a serializable type, with equality and hashing by its text.
 */
package ir.braranix.app.shared.identity

import kotlinx.serialization.Serializable

@Serializable
public data class GameSessionId(public val value: String)
