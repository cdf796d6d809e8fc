/*
 * Serializable record of one player's id, seat and status; status defaults to Playing when
 * omitted.
 */
package ir.braranix.app.shared.engine.state

import kotlinx.serialization.Serializable

@Serializable
data class PlayerState(
    val id: String,
    val seat: Int,
    val status: PlayerStatus = PlayerStatus.Playing
)
