/*
 * Backs the settings screen. Initial state carries the app version, and three collectors started
 * at construction keep the state in sync with the subscription status, the subscription busy flag
 * and the session. User events either change local flags, hand off to SubscriptionManager with
 * toast as its message callback, or emit a navigation effect. Profile data is fetched through load
 * whenever the session reports SignedIn.
 */
package ir.braranix.app.features.settings.presentation.screen.settings

import cafe.adriel.voyager.core.model.screenModelScope
import ir.braranix.app.core.network.launchApiCall
import ir.braranix.app.coreui.screen.base.BaseViewModel
import ir.braranix.app.coreui.screen.contract.CommonEffect
import ir.braranix.app.coreui.screen.contract.ErrorState
import ir.braranix.app.features.auth.data.AuthGate
import ir.braranix.app.features.auth.data.SessionManager
import ir.braranix.app.features.auth.data.SessionState
import ir.braranix.app.features.profile.application.usecase.GetMeUseCase
import ir.braranix.app.features.settings.presentation.screen.settings.SettingsContract.Effect
import ir.braranix.app.features.settings.presentation.screen.settings.SettingsContract.Event
import ir.braranix.app.features.settings.presentation.screen.settings.SettingsContract.State
import ir.braranix.app.features.subscription.application.SubscriptionManager
import ir.braranix.app.platform.AppInfo
import kotlinx.coroutines.launch
import org.koin.core.annotation.Factory

@Factory
class SettingsScreenViewModel(
    private val getMeUseCase: GetMeUseCase,
    private val sessionManager: SessionManager,
    private val authGate: AuthGate,
    private val subscriptionManager: SubscriptionManager,
) : BaseViewModel<State, Event, Effect>(State(appVersion = AppInfo.versionName)) {

    init {
        // Mirror the subscription flows into the screen state.
        screenModelScope.launch {
            subscriptionManager.status.collect { status ->
                setState { copy(subscription = status) }
            }
        }
        screenModelScope.launch {
            subscriptionManager.busy.collect { busy -> setState { copy(subscriptionBusy = busy) } }
        }

        // Every SignedIn emission triggers a fresh load. SignedOut clears the profile and loading
        // flag, and Loading leaves the state as it is.
        screenModelScope.launch {
            sessionManager.state.collect { session ->
                when (session) {
                    SessionState.SignedIn -> load()
                    SessionState.SignedOut -> setState { copy(isLoading = false, me = null) }
                    SessionState.Loading -> Unit
                }
            }
        }
    }

    override fun handleEvents(event: Event) {
        when (event) {
            Event.Retry -> load()
            Event.AboutClicked -> setState { copy(showAbout = true) }
            Event.AboutDismissed -> setState { copy(showAbout = false) }
            // The subscription calls receive toast as a callback, so their user-facing messages
            // surface as ShowToast effects.
            Event.SubscriptionClicked -> subscriptionManager.startPurchase(::toast)
            Event.RestoreSubscriptionClicked -> subscriptionManager.restore(::toast)
            Event.RefreshSubscriptionClicked -> subscriptionManager.refreshAndAnnounce(::toast)
            Event.LoginClicked -> setEffect {
                Effect.Common(CommonEffect.Navigation.Push(authGate.loginScreen()))
            }
        }
    }

    /**
     * The old loadError is cleared before the call, so a retry hides the previous error. Both
     * error paths attach Event.Retry, which handleEvents routes back into load.
     */
    fun load() {
        setState { copy(loadError = null) }
        launchApiCall(
            finishState = { copy(isLoading = false) },
            call = { getMeUseCase.execute() },
            onSuccess = { me -> setState { copy(me = me) } },
            onError = { _, message -> setState { copy(loadError = ErrorState(message, retryEvent = Event.Retry)) } },
            onNetworkError = {
                setState { copy(loadError = ErrorState("اتصال اینترنت رو بررسی کن.", retryEvent = Event.Retry)) }
            },
        )
    }

    /**
     * Wraps a message in a common toast effect for the screen to show.
     */
    fun toast(message: String) {
        setEffect { Effect.Common(CommonEffect.ShowToast(message)) }
    }
}
