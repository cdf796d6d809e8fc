/*
 * Adapts a Ktor client WebSocket session to RealtimeSocketConnection; send and close go straight
 * to the session.
 */
package ir.braranix.app.core.realtime

import io.ktor.client.plugins.websocket.DefaultClientWebSocketSession
import io.ktor.websocket.Frame
import io.ktor.websocket.close
import io.ktor.websocket.readText
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.consumeAsFlow
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.map

/**
 * A [RealtimeSocketConnection] over a Ktor WebSocket session: text frames in, text frames out.
 */
class KtorRealtimeSocketConnection(
    private val session: DefaultClientWebSocketSession,
) : RealtimeSocketConnection {
    /**
     * consumeAsFlow lets this flow be collected only once, and filterIsInstance drops every frame
     * that is not text before readText decodes it.
     */
    override val incoming: Flow<String> =
        session.incoming.consumeAsFlow().filterIsInstance<Frame.Text>().map { it.readText() }

    override suspend fun send(text: String) {
        session.send(Frame.Text(text))
    }

    override suspend fun close() {
        session.close()
    }
}
