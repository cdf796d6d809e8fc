/*
 * Serializable catalog payload holding a version string and its list of game entries.
 */
package ir.braranix.app.shared.catalog

import kotlinx.serialization.Serializable

@Serializable
data class CatalogResponse(
    val version: String,
    val games: List<GameDto>,
)
