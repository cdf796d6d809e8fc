/*
 * Serializable record of one game, with its outcome and end time.
 */
package ir.braranix.app.shared.users

import kotlinx.serialization.Serializable

/**
 * HeadToHeadResponse carries these in its recent list.
 */
@Serializable
data class HeadToHeadMatchDto(
    val gameId: String,
    val result: MatchOutcome,
    val endedAtEpochMs: Long,
)
