package ir.braranix.app.core.realtime

import ir.braranix.app.shared.rooms.RoomSummaryDto
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.launch

/**
 * The job runs in the producer's scope and is cancelled when that scope ends.
 */
fun ProducerScope<List<RoomSummaryDto>>.collectRoomsListUpdates(
    impl: RealtimeClientImpl,
    gameId: String,
): Job =
  launch {
    // A null game id marks an update that applies to every subscriber.
    impl.roomsListUpdates.collect { (updateGameId, rooms) ->
      if (updateGameId == gameId || updateGameId == null) {
        // trySend never suspends, so an update is dropped when the buffer is full or the channel
        // is closed.
        trySend(rooms)
      }
    }
  }
