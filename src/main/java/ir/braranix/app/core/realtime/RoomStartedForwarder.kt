package ir.braranix.app.core.realtime

import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.FlowCollector

// Signals once for every start event of the given room.
internal class RoomStartedForwarder(
    private val roomId: String,
    private val scope: ProducerScope<Unit>,
) : FlowCollector<String> {
    /**
     * Sends without suspending; a full or closed channel loses the signal.
     */
    override suspend fun emit(value: String) {
        if (value == roomId) scope.trySend(Unit)
    }
}
