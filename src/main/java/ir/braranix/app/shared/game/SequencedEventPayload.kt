package ir.braranix.app.shared.game

import ir.braranix.app.shared.engine.event.GameEvent
import kotlinx.serialization.Serializable

/**
 * Pairs a game event with its sequence number.
 */
@Serializable
data class SequencedEventPayload(
    val seq: Long,
    val event: GameEvent,
)
