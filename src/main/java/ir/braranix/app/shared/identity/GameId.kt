/*
 * Wraps a String in a separate data type, so other identifier wrappers cannot stand in for it.
 */
package ir.braranix.app.shared.identity

import kotlinx.serialization.Serializable

/**
 * Empty or duplicate strings are accepted, and equal strings give equal instances.
 */
@Serializable
data class GameId(val value: String)
