/*
 * Defines who may observe an event or state slice, with isVisibleTo as the single check that
 * projectFor uses for inventory items.
 */
package ir.braranix.app.shared.engine.event

import kotlinx.serialization.Serializable

/**
 * Who can observe an event or state slice.
 *
 * `Private` scopes to a set of playerIds rather than a single owner, so a
 * fact can be shared between more than one person.
 */
@Serializable
sealed class Visibility {
    @Serializable data class Private(val playerIds: Set<String>) : Visibility()
    @Serializable data object Public : Visibility()
    @Serializable data object Redacted : Visibility()

    /**
     * Redacted hides from everyone, and Private never matches a null viewer.
     */
    fun isVisibleTo(viewerId: String?): Boolean = when (this) {
        is Public -> true
        is Private -> viewerId != null && viewerId in playerIds
        is Redacted -> false
    }
}
