/*
 * Wraps a String so it serializes as an object and compares by content.
 */
package ir.braranix.app.shared.identity

import kotlinx.serialization.Serializable

@Serializable
public data class UserId(public val value: String)
