/*
 * Serializable catalog status of a game, one of three fixed values.
 */
package ir.braranix.app.shared.catalog

import kotlinx.serialization.Serializable

@Serializable
enum class GameStatus {
    AVAILABLE,
    COMING_SOON,
    DISABLED,
}
