package ir.braranix.app.features.mainshell.presentation

import androidx.compose.runtime.State

import ir.braranix.app.features.auth.data.SessionState
import ir.braranix.app.features.push.application.RegisterPushTokenUseCase
import ir.braranix.app.features.push.domain.PushBridge

/** Once signed in, registers the current push token and re-registers whenever it is refreshed. */
internal class RegisterPushTokenWhenSignedIn(
    private val registerPushToken: RegisterPushTokenUseCase,
    private val sessionState: State<SessionState>,
) {
    suspend operator fun invoke() {
        // When signed out, neither the initial registration nor the refresh hook happens, so this
        // must run again after sign-in.
        if (sessionState.value !is SessionState.SignedIn) return
        registerPushToken.execute()
        PushBridge.onTokenRefreshed = RegisterTokenOnRefresh(registerPushToken)::invoke
    }
}
