/*
 * Pairs a full GameState with its Long sequence number for serialization.
 */
package ir.braranix.app.shared.game

import ir.braranix.app.shared.engine.state.GameState
import kotlinx.serialization.Serializable

@Serializable
data class GameSnapshotPayload(
    val state: GameState,
    val seq: Long,
)
