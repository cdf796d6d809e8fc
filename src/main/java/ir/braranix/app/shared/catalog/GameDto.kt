/*
 * Serializable record of one catalog game: name and description text, player-count bounds,
 * duration, status, cover key and two boolean flags.
 */
package ir.braranix.app.shared.catalog

import kotlinx.serialization.Serializable

@Serializable
data class GameDto(
    val id: String,
    val nameFa: String,
    val descriptionFa: String,
    val minPlayers: Int,
    val maxPlayers: Int,
    val durationMin: Int,
    val status: GameStatus,
    val coverKey: String,
    val isPro: Boolean,
    val requiresUpdate: Boolean,
)
