/*
 * Narrows shared (room id, state) pairs to one room, pushing matches into a producer channel.
 */
package ir.braranix.app.core.realtime

import ir.braranix.app.shared.rooms.RoomStateDto
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.FlowCollector

// Passes on only the state updates of the given room.
internal class RoomStateForwarder(
    private val roomId: String,
    private val scope: ProducerScope<RoomStateDto>,
) : FlowCollector<Pair<String?, RoomStateDto>> {
    override suspend fun emit(value: Pair<String?, RoomStateDto>) {
        val (rid, dto) = value
        // Non-suspending send: a full or closed channel loses the update; null ids never match.
        if (rid == roomId) scope.trySend(dto)
    }
}
