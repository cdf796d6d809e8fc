/*
 * Runs a first-time profile setup screen. Creating it starts an avatar fetch into state. Name and
 * avatar events edit state. Confirm stores the given tokens as the session, saves only the fields
 * that differ from the starting user, then pops navigation to the root. Confirm is also the retry
 * event on network failure, so a retry runs the whole path again, including the session step.
 */
package ir.braranix.app.features.auth.presentation.screen.firstTimeSetup

import cafe.adriel.voyager.core.model.screenModelScope
import ir.braranix.app.core.network.launchApiCall
import ir.braranix.app.coreui.screen.base.BaseViewModel
import ir.braranix.app.coreui.screen.contract.CommonEffect
import ir.braranix.app.coreui.screen.contract.ErrorState
import ir.braranix.app.features.auth.presentation.screen.firstTimeSetup.FirstTimeSetupContract.Effect
import ir.braranix.app.features.auth.presentation.screen.firstTimeSetup.FirstTimeSetupContract.Event
import ir.braranix.app.features.auth.presentation.screen.firstTimeSetup.FirstTimeSetupContract.State
import ir.braranix.app.features.auth.data.SessionManager
import ir.braranix.app.features.profile.application.usecase.GetAvatarsUseCase
import ir.braranix.app.features.profile.application.usecase.UpdateMeUseCase
import ir.braranix.app.shared.users.MeResponse
import ir.braranix.app.shared.validation.isLatinLetter
import kotlinx.coroutines.launch
import org.koin.core.annotation.Factory
import org.koin.core.annotation.InjectedParam

/**
 * Koin builds a new instance on each request, with the user and both tokens passed in by the
 * caller.
 */
@Factory
class FirstTimeSetupScreenViewModel(
    private val getAvatarsUseCase: GetAvatarsUseCase,
    private val updateMeUseCase: UpdateMeUseCase,
    private val sessionManager: SessionManager,
    @InjectedParam user: MeResponse,
    @InjectedParam private val accessToken: String,
    @InjectedParam private val refreshToken: String,
) : BaseViewModel<State, Event, Effect>(
    State(user = user)
) {

    init {
        // The fetch starts when the instance is built, before any event arrives.
        loadAvatars()
    }

    override fun handleEvents(event: Event) {
        when (event) {
            is Event.NameChanged -> setState {
                copy(
                    name = event.value.filter { char -> !char.isLatinLetter() },
                    formError = if (event.value.any { char -> char.isLatinLetter() }) {
                        ErrorState("کیبوردت انگلیسیه! اسم باید فارسی باشه.")
                    } else {
                        null
                    },
                )
            }

            is Event.AvatarSelected -> setState { copy(avatarId = event.avatarId, ) }

            Event.Confirm -> confirm()
        }
    }

    private fun loadAvatars() {
        launchApiCall(
            call = { getAvatarsUseCase.execute() },
            onSuccess = { response -> setState { copy(avatars = response.avatars) } },
        )
    }

    private fun confirm() {
        // The error is cleared and the saving flag raised before the coroutine starts, so the
        // screen shows saving at once.
        setState { copy(formError = null, isSaving = true) }
        screenModelScope.launch {
            // Store the session before saving profile changes
            sessionManager.onSignedIn(accessToken, refreshToken)

            // Changes are measured against the user held in state, not against earlier edits.
            val currentState = state.value
            val nameChanged   = currentState.name     != currentState.user.displayName
            val avatarChanged = currentState.avatarId != currentState.user.avatarId

            // This stays true when nothing changed, so navigation happens with no network call.
            var updateSuccess = true

            if (nameChanged || avatarChanged) {
                updateSuccess = false
                // Each unchanged field is sent as null.
                val job = launchApiCall(
                    call = {
                        updateMeUseCase.execute(
                            displayName = if (nameChanged) state.value.name else null,
                            avatarId = if (avatarChanged) state.value.avatarId else null,
                        )
                    },
                    onSuccess = {
                        updateSuccess = true
                    },
                    onError = { _, message ->
                        setState {
                            copy(
                                formError = ErrorState(message = message)
                            )
                        }
                    },
                    onNetworkError = { _ ->
                        setState {
                            copy(
                                formError = ErrorState(
                                    message = "اتصال اینترنت رو بررسی کن.",
                                    retryEvent = Event.Confirm,
                                )
                            )
                        }
                    },
                    finishState = { copy(isSaving = false) },
                )
                // Waiting on the call's job means updateSuccess is read only after the call
                // finishes.
                job.join()
            } else {
                // This branch makes no call, so nothing else would reset the saving flag.
                setState { copy(isSaving = false) }
            }

            // On an error the screen stays open and shows the form error instead.
            if (updateSuccess) {
                setEffect { Effect.Common(CommonEffect.Navigation.PopUntilRoot) }
            }
        }
    }
}
