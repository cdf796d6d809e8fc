package ir.braranix.app.shared.users

import kotlinx.serialization.Serializable

// Head-to-head record against one opponent.
@Serializable
data class HeadToHeadResponse(
    val wins: Int = 0,
    val losses: Int = 0,
    val draws: Int = 0,
    val games: List<HeadToHeadGameDto> = emptyList(),
    val recent: List<HeadToHeadMatchDto> = emptyList(),
)
