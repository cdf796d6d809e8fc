/*
 * Serializable per-game win, loss and draw counts, where each missing count decodes as zero.
 */
package ir.braranix.app.shared.users

import kotlinx.serialization.Serializable

@Serializable
data class HeadToHeadGameDto(
    val gameId: String,
    val wins: Int = 0,
    val losses: Int = 0,
    val draws: Int = 0
)
