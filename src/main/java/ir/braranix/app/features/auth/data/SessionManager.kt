package ir.braranix.app.features.auth.data

import io.ktor.client.HttpClient
import io.ktor.client.plugins.auth.authProvider
import io.ktor.client.plugins.auth.providers.BearerAuthProvider
import ir.braranix.app.core.network.SessionEvents
import ir.braranix.app.features.auth.application.usecase.LogoutUseCase
import ir.braranix.app.features.auth.application.usecase.RefreshTokenUseCase
import ir.braranix.app.features.messages.domain.local.ChatLocalStore
import ir.braranix.app.features.push.application.UnregisterPushTokenUseCase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import org.koin.core.annotation.Single

/**
 * Single Koin instance that owns the session state; only this class writes _state, and observers
 * read the read-only state.
 */
@Single
class SessionManager(
    private val tokenStorage: TokenStorage,
    private val refreshTokenUseCase: RefreshTokenUseCase,
    private val logoutUseCase: LogoutUseCase,
    private val chatLocalStore: ChatLocalStore,
    private val unregisterPushTokenUseCase: UnregisterPushTokenUseCase,
    private val client: HttpClient,
) {
    /**
     * Stays Loading until restore(), a sign-in, a sign-out or an expiry event replaces it.
     */
    private val _state = MutableStateFlow<SessionState>(SessionState.Loading)
    val state: StateFlow<SessionState> = _state.asStateFlow()

    init {
        // On session expiry, drop cached chat rows before flipping state so
        // the next user who signs in does not see the previous user's messages.
        // This collector lives for the singleton's lifetime on its own scope.
        CoroutineScope(SupervisorJob() + Dispatchers.Default).launch {
            SessionEvents.sessionExpired.collect {
                chatLocalStore.clear()
                _state.value = SessionState.SignedOut
            }
        }
    }

    suspend fun restore() {
        val refreshToken = tokenStorage.getRefreshToken()
        if (refreshToken == null) {
            _state.value = SessionState.SignedOut
            return
        }
        // Only the presence of a stored refresh token is checked here;
        // no refresh is attempted and nothing is wiped.
        _state.value = SessionState.SignedIn
    }

    /**
     * Tokens are persisted before state flips, so anything reacting to SignedIn finds them in
     * storage.
     */
    suspend fun onSignedIn(accessToken: String, refreshToken: String) {
        tokenStorage.saveTokens(accessToken, refreshToken)
        // The client keeps the bearer tokens it loaded (none for a guest, or the previous user's).
        client.authProvider<BearerAuthProvider>()?.clearToken()
        _state.value = SessionState.SignedIn
    }

    suspend fun signOut() {
        // Unregister the push token while the bearer is still valid.
        // Runs unconditionally; any failure here is ignored.
        runCatching { unregisterPushTokenUseCase.execute() }

        // Read before tokenStorage.clear() below, which would erase it.
        val stored = tokenStorage.getRefreshToken()

        // With no stored refresh token, the server logout call is skipped and only local data is
        // cleared.
        if (stored != null) {
            logoutUseCase.execute(stored)
        }

        // Storage and chat cache are emptied before SignedOut is published.
        tokenStorage.clear()
        client.authProvider<BearerAuthProvider>()?.clearToken()
        chatLocalStore.clear()
        _state.value = SessionState.SignedOut
    }
}
