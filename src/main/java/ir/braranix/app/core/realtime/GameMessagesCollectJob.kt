package ir.braranix.app.core.realtime

import kotlinx.coroutines.channels.ProducerScope

/**
 * Forwards one room's game messages from the client's frame stream into a producer.
 */
internal class GameMessagesCollectJob(
    private val impl: RealtimeClientImpl,
    private val roomId: String,
    private val scope: ProducerScope<GameServerMessage>,
) {
    // Never returns normally; collecting a shared flow only ends by cancellation.
    suspend fun collect() {
        impl.gameFrames.collect(GameMessagesForwarder(roomId, scope))
    }
}
