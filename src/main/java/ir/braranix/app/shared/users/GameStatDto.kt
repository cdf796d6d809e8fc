/*
 * Serializable per-game tally of plays and wins, where a missing count decodes as zero.
 */
package ir.braranix.app.shared.users

import kotlinx.serialization.Serializable

@Serializable
data class GameStatDto(val gameId: String, val played: Int = 0, val wins: Int = 0)
