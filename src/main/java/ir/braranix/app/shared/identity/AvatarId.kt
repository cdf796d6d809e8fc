/*
 * Wraps a plain String in its own type, compared by content, with no checks on the text.
 */
package ir.braranix.app.shared.identity

import kotlinx.serialization.Serializable

/**
 * With kotlinx JSON this encodes as an object holding a value field, not a bare string.
 */
@Serializable
data class AvatarId (val value: String)
