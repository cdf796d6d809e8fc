/*
 * Reports sign-in from SessionManager's current state and, as a singleton, remembers one screen to
 * open after login.
 */
package ir.braranix.app.features.auth.data

import cafe.adriel.voyager.core.screen.Screen
import ir.braranix.app.features.auth.presentation.screen.email.EmailEntryScreen
import org.koin.core.annotation.Single

@Single
class AuthGate(
    private val sessionManager: SessionManager,
) {
    // Screen to open once sign-in finishes
    private var pending: Screen? = null

    fun isSignedIn(): Boolean = sessionManager.state.value is SessionState.SignedIn

    fun loginScreen(then: Screen? = null): Screen {
        pending = then
        return EmailEntryScreen()
    }

    /**
     * Hands back the remembered screen once and resets it, so a second call returns null.
     */
    fun consumePending(): Screen? = pending.also { pending = null }
}
