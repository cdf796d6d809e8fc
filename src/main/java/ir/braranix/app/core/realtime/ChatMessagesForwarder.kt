/*
 * Forwards chat messages whose paired room id matches into a producer channel, without suspending
 * the upstream collector.
 */
package ir.braranix.app.core.realtime

import ir.braranix.app.shared.rooms.ChatMessageDto
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.FlowCollector

// Passes on only the chat messages of the given room.
internal class ChatMessagesForwarder(
    private val roomId: String,
    private val scope: ProducerScope<ChatMessageDto>,
) : FlowCollector<Pair<String?, ChatMessageDto>> {
    override suspend fun emit(value: Pair<String?, ChatMessageDto>) {
        val (rid, dto) = value
        // Null room ids never match; trySend drops any message the channel cannot take.
        if (rid == roomId) scope.trySend(dto)
    }
}
