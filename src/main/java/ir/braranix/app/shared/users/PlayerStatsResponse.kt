/*
 * Serializable stats wrapper; a missing stats field decodes as an empty list, not an error.
 */
package ir.braranix.app.shared.users

import kotlinx.serialization.Serializable

@Serializable
data class PlayerStatsResponse(
    val stats: List<GameStatDto> = emptyList(),
)
