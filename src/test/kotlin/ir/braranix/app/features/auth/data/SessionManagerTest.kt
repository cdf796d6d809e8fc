package ir.braranix.app.features.auth.data

import ir.braranix.app.core.network.ApiResult
import ir.braranix.app.core.network.SessionEvents
import ir.braranix.app.features.auth.application.usecase.LogoutUseCase
import ir.braranix.app.features.auth.application.usecase.RefreshTokenUseCase
import ir.braranix.app.features.auth.domain.repository.AuthRepository
import ir.braranix.app.features.messages.infrastructure.local.InMemoryChatLocalStore
import ir.braranix.app.features.push.application.UnregisterPushTokenUseCase
import ir.braranix.app.features.push.domain.DeviceRepository
import ir.braranix.app.features.push.domain.PushBridge
import ir.braranix.app.features.push.domain.PushTokenProvider
import ir.braranix.app.shared.auth.OtpRequestResponse
import ir.braranix.app.shared.auth.OtpVerifyResponse
import ir.braranix.app.shared.auth.RefreshResponse
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class SessionManagerTest {
    private class MemoryTokens(var access: String? = null, var refresh: String? = null) : TokenStorage {
        override suspend fun saveTokens(accessToken: String, refreshToken: String) {
            access = accessToken; refresh = refreshToken
        }
        override suspend fun getAccessToken() = access
        override suspend fun getRefreshToken() = refresh
        override suspend fun clear() { access = null; refresh = null }
    }

    private val calls = mutableListOf<String>()

    private val auth = object : AuthRepository {
        override suspend fun requestOtp(email: String): ApiResult<OtpRequestResponse> = error("unused")
        override suspend fun verifyOtp(email: String, code: String): ApiResult<OtpVerifyResponse> = error("unused")
        override suspend fun googleLogin(idToken: String, accessToken: String?): ApiResult<OtpVerifyResponse> = error("unused")
        override suspend fun refresh(refreshToken: String): ApiResult<RefreshResponse> = error("unused")
        override suspend fun logout(refreshToken: String): ApiResult<Unit> {
            calls += "logout $refreshToken"
            return ApiResult.Success(Unit)
        }
    }

    private val devices = object : DeviceRepository {
        override suspend fun register(token: String, platform: String): ApiResult<Unit> = error("unused")
        override suspend fun unregister(token: String): ApiResult<Unit> {
            calls += "unregister $token"
            return ApiResult.Success(Unit)
        }
    }

    private val chat = InMemoryChatLocalStore()

    private fun manager(tokens: TokenStorage) = SessionManager(
        tokens,
        RefreshTokenUseCase(auth),
        LogoutUseCase(auth),
        chat,
        UnregisterPushTokenUseCase(devices),
    )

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
        val before = SessionEvents.sessionExpired.subscriptionCount.value
        val session = manager(MemoryTokens("a", "r"))
        session.restore()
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
        session.onSignedIn("a", "refresh-9")

        session.signOut()

        assertEquals(listOf("unregister fcm-1", "logout refresh-9"), calls)
        assertNull(tokens.refresh)
        assertNull(tokens.access)
        assertEquals(SessionState.SignedOut, session.state.value)
    }
}
