package ir.braranix.app.core.realtime

import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.FlowCollector

// Passes on only the game messages of the given room.
internal class GameMessagesForwarder(
    private val roomId: String,
    private val scope: ProducerScope<GameServerMessage>,
) : FlowCollector<Pair<String?, GameServerMessage>> {
    /**
     * Other rooms' frames are skipped; trySend drops the message if the channel is full or closed.
     */
    override suspend fun emit(value: Pair<String?, GameServerMessage>) {
        val (rid, msg) = value
        if (rid == roomId) scope.trySend(msg)
    }
}
