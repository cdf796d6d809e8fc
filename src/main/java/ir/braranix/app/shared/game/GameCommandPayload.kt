/*
 * Wraps a single Command in a kotlinx-serializable data class for encoding.
 */
package ir.braranix.app.shared.game

import ir.braranix.app.shared.engine.ruleset.Command
import kotlinx.serialization.Serializable

@Serializable
data class GameCommandPayload(
    val command: Command,
)
