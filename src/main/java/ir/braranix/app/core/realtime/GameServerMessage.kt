/*
 * Sealed game server message: either a whole GameState paired with a Long seq, or a list of
 * sequenced event payloads.
 */
package ir.braranix.app.core.realtime

import ir.braranix.app.shared.engine.state.GameState
import ir.braranix.app.shared.game.SequencedEventPayload

sealed interface GameServerMessage {
  data class Snapshot(val state: GameState, val seq: Long) : GameServerMessage
  data class Events(val events: List<SequencedEventPayload>) : GameServerMessage
}
