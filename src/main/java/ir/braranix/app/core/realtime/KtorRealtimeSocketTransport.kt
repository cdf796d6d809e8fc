/*
 * Opens realtime connections by starting a Ktor WebSocket session at the given URL and wrapping it
 * as a connection.
 */
package ir.braranix.app.core.realtime

import io.ktor.client.HttpClient
import io.ktor.client.plugins.websocket.webSocketSession

class KtorRealtimeSocketTransport(
    private val httpClient: HttpClient
) : RealtimeSocketTransport {
    override suspend fun connect(url: String): RealtimeSocketConnection {
        return KtorRealtimeSocketConnection(httpClient.webSocketSession(url))
    }
}
