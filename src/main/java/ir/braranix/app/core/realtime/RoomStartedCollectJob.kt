package ir.braranix.app.core.realtime

import kotlinx.coroutines.channels.ProducerScope

/**
 * Turns the client's room-start events into Unit signals for one room.
 */
internal class RoomStartedCollectJob(
    private val impl: RealtimeClientImpl,
    private val roomId: String,
    private val scope: ProducerScope<Unit>,
) {
    // Never returns normally; collecting a shared flow only ends by cancellation.
    suspend fun collect() {
        impl.roomStartedEvents.collect(RoomStartedForwarder(roomId, scope))
    }
}
