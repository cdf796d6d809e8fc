/*
 * Checks that leaveRoom waits for a reply tied to its own request and not for any room.state
 * frame. A scripted socket connection answers the leave frame with an unrelated broadcast, so the
 * call must time out and fail.
 */
package ir.braranix.app.core.realtime

import io.ktor.client.HttpClient
import io.ktor.client.engine.cio.CIO
import ir.braranix.app.features.auth.data.FakeAuthRepository
import ir.braranix.app.features.auth.data.MemoryTokens
import ir.braranix.app.features.auth.application.usecase.RefreshTokenUseCase
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.consumeAsFlow
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.Test

class RealtimeClientImplTest {
    @Test
    fun anotherPlayersRoomStateDoesNotConfirmOurLeave() = runBlocking {
        val frames = Channel<String>(Channel.UNLIMITED)
        val client = RealtimeClientImpl(HttpClient(CIO), MemoryTokens(), RefreshTokenUseCase(FakeAuthRepository()))
        // A one-second timeout keeps the failing path short, because the leave is never answered.
        client.requestTimeoutMillis = 1_000
        // Swaps the real socket for an in-memory connection, so frames are read from the unlimited
        // channel and sends are inspected as plain text.
        client.transport = RealtimeSocketTransport {
            object : RealtimeSocketConnection {
                override val incoming = frames.consumeAsFlow()
                override suspend fun send(text: String) {
                    // Another player's join is broadcast while our leave waits; the leave itself is never answered.
                    if ("\"room.leave\"" in text) frames.send("""{"messageId":"s1","type":"room.state","roomId":"r1"}""")
                }
                /**
                 * Closing the channel ends the incoming flow, which lets disconnect finish the
                 * client's read loop.
                 */
                override suspend fun close() { frames.close() }
            }
        }
        // The broadcast carries messageId s1, which was not issued for this request, so the leave
        // has to end as a failure after the timeout.
        assertTrue(client.leaveRoom("r1").isFailure)
        client.disconnect()
    }
}
