package ir.braranix.app.core.realtime

import ir.braranix.app.shared.rooms.RoomStateDto
import kotlinx.coroutines.channels.ProducerScope

/**
 * Forwards one room's state updates from the client's shared stream into a producer channel.
 */
internal class RoomStateCollectJob(
    private val impl: RealtimeClientImpl,
    private val roomId: String,
    private val scope: ProducerScope<RoomStateDto>,
) {
    // Never returns normally; collecting a shared flow only ends by cancellation.
    suspend fun collect() {
        impl.roomStateUpdates.collect(RoomStateForwarder(roomId, scope))
    }
}
