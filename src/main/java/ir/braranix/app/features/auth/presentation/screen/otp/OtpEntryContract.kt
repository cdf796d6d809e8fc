/*
 * Declares the state, events and effects of a one-time code entry screen for a given email. The
 * screen has code input, submit and resend events, and a seconds counter for resending.
 */
package ir.braranix.app.features.auth.presentation.screen.otp

import ir.braranix.app.coreui.screen.contract.CommonEffect
import ir.braranix.app.coreui.screen.contract.ErrorState
import ir.braranix.app.coreui.screen.contract.UiEffect
import ir.braranix.app.coreui.screen.contract.UiEvent
import ir.braranix.app.coreui.screen.contract.UiState

interface OtpEntryContract {
    /**
     * email has no default and must be given when the State is built; code starts empty and
     * resendAvailableInSeconds starts at 0.
     */
    data class State(
        override val isLoading: Boolean = false,
        val formError: ErrorState<Event>? = null,
        val email: String,
        val code: String = "",
        val resendAvailableInSeconds: Int = 0
    ) : UiState<Event> {
        // Errors are shown through formError instead of the screen-level error.
        override val error: ErrorState<Event>?
            get() = null
    }

    sealed interface Event : UiEvent {
        data class CodeChanged(val value: String) : Event
        data object Submit : Event
        /**
         * Submit and Resend carry no data, so the current State holds all input.
         */
        data object Resend : Event
    }

    sealed interface Effect : UiEffect {
        data class Common(val value: CommonEffect) : Effect
    }
}
