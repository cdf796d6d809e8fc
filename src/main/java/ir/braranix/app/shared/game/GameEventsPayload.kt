/*
 * Wraps an ordered list of sequenced event payloads for kotlinx serialization.
 */
package ir.braranix.app.shared.game

import kotlinx.serialization.Serializable

@Serializable
data class GameEventsPayload(
    val events: List<SequencedEventPayload>,
)
