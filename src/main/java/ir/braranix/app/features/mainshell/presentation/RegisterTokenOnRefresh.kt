package ir.braranix.app.features.mainshell.presentation

import ir.braranix.app.features.push.application.RegisterPushTokenUseCase

/** Registers a refreshed push token with the backend. */
internal class RegisterTokenOnRefresh(
    private val registerPushToken: RegisterPushTokenUseCase,
) {
    /**
     * Passes the new token straight through; this performs no sign-in check.
     */
    suspend operator fun invoke(token: String) {
        registerPushToken.register(token)
    }
}
