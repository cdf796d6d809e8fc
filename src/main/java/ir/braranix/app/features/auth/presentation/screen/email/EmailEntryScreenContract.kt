/*
 * Defines the email entry screen's state, the events it accepts and its single effect kind. The
 * events cover typed email, submit, and Google sign-in success or failure. The effect wraps a
 * shared CommonEffect for the handler.
 */
package ir.braranix.app.features.auth.presentation.screen.email

import ir.braranix.app.coreui.screen.contract.CommonEffect
import ir.braranix.app.coreui.screen.contract.ErrorState
import ir.braranix.app.coreui.screen.contract.UiEffect
import ir.braranix.app.coreui.screen.contract.UiEvent
import ir.braranix.app.coreui.screen.contract.UiState

interface EmailEntryScreenContract {
    /**
     * The defaults describe the first render: not loading, no form error and an empty email.
     */
    data class State(
        override val isLoading: Boolean = false,
        val formError: ErrorState<Event>? = null,
        val email: String = "",
    ) : UiState<EmailEntryScreenContract.Event> {
        // Errors are shown through formError, never as a screen-level error
        override val error: ErrorState<Event>?
            get() = null
    }

    sealed interface Event : UiEvent {
        data class EmailChanged(val value: String) : EmailEntryScreenContract.Event
        data object Submit : EmailEntryScreenContract.Event
        /**
         * Both tokens are nullable, but googleLogin takes a non-null idToken, so the receiver must
         * check idToken before calling it.
         */
        data class GoogleTokenReceived(
            val idToken: String?,
            val accessToken: String?,
        ) : EmailEntryScreenContract.Event
        data object GoogleFailed : EmailEntryScreenContract.Event
    }

    sealed interface Effect : UiEffect {
        /**
         * This is the only Effect subtype, so a when over Effect needs just this branch.
         */
        data class Common(val value: CommonEffect) : EmailEntryScreenContract.Effect
    }
}
