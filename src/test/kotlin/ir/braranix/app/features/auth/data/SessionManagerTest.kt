/*
 * Drives the session built by testSession through restore, an expiry event and sign-out. It checks
 * the session's state flow, the requests logged by FakeAuthRepository, and what remains in the
 * token storage and the chat cache. SessionEvents and PushBridge are global objects, so each test
 * waits for its own subscription and resets the push provider when it ends.
 */
package ir.braranix.app.features.auth.data

import ir.braranix.app.core.network.SessionEvents
import ir.braranix.app.features.messages.infrastructure.local.InMemoryChatLocalStore
import ir.braranix.app.features.push.domain.PushBridge
import ir.braranix.app.features.push.domain.PushTokenProvider
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class SessionManagerTest {
    private val auth = FakeAuthRepository()
    /**
     * Every request the fake repository receives is appended here as text, such as "logout
     * refresh-9".
     */
    private val calls = auth.calls
    private val chat = InMemoryChatLocalStore()

    private fun manager(tokens: TokenStorage) = testSession(tokens, auth, chat)

    @After
    fun tearDown() {
        PushBridge.tokenProvider = null
    }

    @Test
    fun restoreSignsInOnlyWithAStoredRefreshToken() = runBlocking {
        val guest = manager(MemoryTokens())
        guest.restore()
        assertEquals(SessionState.SignedOut, guest.state.value)

        val returning = manager(MemoryTokens("old-access", "refresh-1"))
        returning.restore()
        assertEquals(SessionState.SignedIn, returning.state.value)
        // Restoring makes no request.
        assertEquals(emptyList<String>(), calls)
    }

    @Test
    fun expiredSessionClearsTheChatCacheAndSignsOut() = runBlocking {
        chat.bindOwner("u1")
        // Sessions from earlier tests may still be subscribed to this global flow, so the wait
        // below looks for one more subscriber than this baseline rather than for any subscriber.
        val before = SessionEvents.sessionExpired.subscriptionCount.value
        val session = manager(MemoryTokens("a", "r"))
        session.restore()
        // Waits until the restored session collects expiry events, so the emit below reaches it.
        withTimeout(5_000) { SessionEvents.sessionExpired.subscriptionCount.first { it > before } }

        SessionEvents.sessionExpired.emit(Unit)

        withTimeout(5_000) { session.state.first { it == SessionState.SignedOut } }
        assertNull(chat.ownerId())
    }

    @Test
    fun signOutUnregistersThePushTokenLogsOutAndForgetsTheTokens() = runBlocking {
        PushBridge.tokenProvider = object : PushTokenProvider {
            override suspend fun currentToken() = "fcm-1"
        }
        val tokens = MemoryTokens("a", "refresh-9")
        val session = manager(tokens)
        // Puts the session in the signed-in state with the same tokens the storage already holds.
        session.onSignedIn("a", "refresh-9")

        session.signOut()

        // The push token is unregistered before the logout request is sent.
        assertEquals(listOf("unregister fcm-1", "logout refresh-9"), calls)
        assertNull(tokens.refresh)
        assertNull(tokens.access)
        assertEquals(SessionState.SignedOut, session.state.value)
    }
}
