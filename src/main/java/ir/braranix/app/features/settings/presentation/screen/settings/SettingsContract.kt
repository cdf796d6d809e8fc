/*
 * Defines the settings screen's state, events and effects for the shared screen contract. State
 * holds the loaded user, app version, about-dialog visibility and subscription status, plus a busy
 * flag for subscription work. Events cover retrying the load, opening and closing the about
 * dialog, login, and three subscription actions.
 */
package ir.braranix.app.features.settings.presentation.screen.settings

import ir.braranix.app.coreui.screen.contract.CommonEffect
import ir.braranix.app.coreui.screen.contract.ErrorState
import ir.braranix.app.coreui.screen.contract.UiEffect
import ir.braranix.app.coreui.screen.contract.UiEvent
import ir.braranix.app.coreui.screen.contract.UiState
import ir.braranix.app.shared.subscription.SubscriptionStatus
import ir.braranix.app.shared.users.MeResponse

interface SettingsContract {

    /**
     * A default State has isLoading true and no user, version or subscription, so it renders as
     * loading.
     */
    data class State(
        override val isLoading: Boolean = true,
        val loadError: ErrorState<Event>? = null,
        val me: MeResponse? = null,
        val appVersion: String = "",
        val showAbout: Boolean = false,
        val subscription: SubscriptionStatus? = null,
        val subscriptionBusy: Boolean = false,
    ) : UiState<Event> {
        /** The load error is exposed through [loadError] instead of the shared error slot. */
        override val error: ErrorState<Event>?
            get() = null
    }

    sealed interface Event : UiEvent {
        data object Retry : Event
        data object AboutClicked : Event
        data object AboutDismissed : Event
        data object LoginClicked : Event
        /**
         * Purchase, restore and refresh are separate events, so the view model can react to each
         * on its own.
         */
        data object SubscriptionClicked : Event
        data object RestoreSubscriptionClicked : Event
        data object RefreshSubscriptionClicked : Event
    }

    sealed interface Effect : UiEffect {
        /** Wraps the shared [CommonEffect]; there are no screen-specific effects. */
        data class Common(val value: CommonEffect) : Effect
    }
}
