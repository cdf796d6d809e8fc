/*
 * Holds a String as written: no format check or trimming.
 */
package ir.braranix.app.shared.identity

import kotlinx.serialization.Serializable

/**
 * The kotlinx.serialization plugin generates this class's serializer, so its field name is its
 * wire key.
 */
@Serializable
data class EmailAddress(val value: String)
