package ir.braranix.app.core.realtime

import ir.braranix.app.shared.rooms.ChatMessageDto
import kotlinx.coroutines.channels.ProducerScope

/**
 * Forwards one room's chat messages from the client's shared stream into a producer channel.
 */
internal class ChatMessagesCollectJob(
    private val impl: RealtimeClientImpl,
    private val roomId: String,
    private val scope: ProducerScope<ChatMessageDto>,
) {
    // Never returns normally; collecting a shared flow only ends by cancellation.
    suspend fun collect() {
        impl.chatEvents.collect(ChatMessagesForwarder(roomId, scope))
    }
}
