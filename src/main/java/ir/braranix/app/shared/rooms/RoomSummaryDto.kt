/*
 * Holds a serializable snapshot of one room: game, code, visibility, owner, status, player limits,
 * player count and creation time.
 */
package ir.braranix.app.shared.rooms

import kotlinx.serialization.Serializable

/**
 * Because ownerAvatarUrl defaults to null, decoding still succeeds when that field is absent from
 * the input.
 */
@Serializable
data class RoomSummaryDto(
    val id: String,
    val gameId: String,
    val code: String,
    val visibility: RoomVisibility,
    val ownerId: String,
    val ownerName: String,
    val ownerAvatarUrl: String? = null,
    val status: RoomStatus,
    val minPlayers: Int,
    val maxPlayers: Int,
    val playerCount: Int,
    val createdAt: Long,
)
