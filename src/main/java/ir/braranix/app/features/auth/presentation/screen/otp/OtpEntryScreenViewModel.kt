/*
 * Drives the one-time-code entry step of sign-in for the email it was created with. User events
 * come in through handleEvents; typing can submit the code on its own, and Resend asks for a new
 * code. Every server call goes through launchApiCall, whose callbacks write results and error
 * messages into the shared state or emit navigation effects. A coroutine counts
 * resendAvailableInSeconds down once per second, starting at creation and again after each
 * successful resend.
 */
package ir.braranix.app.features.auth.presentation.screen.otp

import cafe.adriel.voyager.core.model.screenModelScope
import ir.braranix.app.core.network.launchApiCall
import ir.braranix.app.coreui.screen.base.BaseViewModel
import ir.braranix.app.coreui.screen.contract.CommonEffect
import ir.braranix.app.coreui.screen.contract.ErrorState
import ir.braranix.app.features.auth.application.usecase.RequestOtpUseCase
import ir.braranix.app.features.auth.application.usecase.VerifyOtpUseCase
import ir.braranix.app.features.auth.data.SessionManager
import ir.braranix.app.features.auth.presentation.screen.firstTimeSetup.FirstTimeSetupScreen
import ir.braranix.app.shared.validation.OtpCodeFormat
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.koin.core.annotation.Factory
import org.koin.core.annotation.InjectedParam

/**
 * As a Koin factory, each injection builds a new instance, with email and the starting seconds
 * passed in as parameters.
 */
@Factory
class OtpEntryScreenViewModel(
    private val verifyOtpUseCase: VerifyOtpUseCase,
    private val requestOtpUseCase: RequestOtpUseCase,
    private val sessionManager: SessionManager,
    @InjectedParam email: String,
    @InjectedParam resendAvailableInSeconds: Int,
) : BaseViewModel<OtpEntryContract.State, OtpEntryContract.Event, OtpEntryContract.Effect>(
    OtpEntryContract.State(email = email, resendAvailableInSeconds = resendAvailableInSeconds),
) {

    /**
     * The countdown starts right away from the given seconds; a value of zero or less ends the
     * loop at once.
     */
    init {
        startResendCountdown()
    }

    override fun handleEvents(event: OtpEntryContract.Event) {
        when (event) {
            is OtpEntryContract.Event.CodeChanged -> onCodeChanged(event.value)
            // Submit reads the code held in state, so the retry attached to a network error
            // resends whatever code is entered then.
            OtpEntryContract.Event.Submit -> submitCode(state.value.code)
            OtpEntryContract.Event.Resend -> resend()
        }
    }

    private fun onCodeChanged(rawValue: String) {
        // Normalizing before take keeps at most LENGTH characters, so extra pasted characters are
        // dropped.
        val normalizedValue = OtpCodeFormat.normalize(rawValue).take(OtpCodeFormat.LENGTH)
        setState {
            copy(
                code = normalizedValue,
                formError = null,
            )
        }
        // Once the code is complete it is sent at once, with no separate Submit event.
        if (OtpCodeFormat.isComplete(normalizedValue)) {
            submitCode(normalizedValue)
        }
    }

    private fun submitCode(code: String) {
        // prepareState and finishState set isLoading around the call and clear any old error
        // first.
        launchApiCall(
            prepareState = { copy(isLoading = true, formError = null) },
            finishState = { copy(isLoading = false) },
            call = { verifyOtpUseCase.execute(state.value.email, code) },
            onSuccess = { response ->
                if (response.isNewUser) {
                    // A new user gets the tokens passed to FirstTimeSetupScreen, which replaces
                    // this screen; sessionManager is not called on this path.
                    setEffect {
                        OtpEntryContract.Effect.Common(
                            CommonEffect.Navigation.Replace(
                                FirstTimeSetupScreen(
                                    response.user,
                                    response.accessToken,
                                    response.refreshToken,
                                ),
                            ),
                        )
                    }
                } else {
                    // The session is stored before the pop effect is emitted.
                    sessionManager.onSignedIn(
                        response.accessToken,
                        response.refreshToken,
                    )
                    setEffect {
                        OtpEntryContract.Effect.Common(CommonEffect.Navigation.PopUntilRoot)
                    }
                }
            },
            onError = { _, message ->
                setState {
                    // The rejected code is cleared, so the next complete entry starts a fresh
                    // attempt.
                    copy(
                        formError = ErrorState(message),
                        code = "",
                    )
                }
            },
            onNetworkError = {
                setState {
                    // The code is kept and Submit is attached as the retry event.
                    copy(
                        formError = ErrorState(
                            "اتصال اینترنت رو بررسی کن.",
                            OtpEntryContract.Event.Submit,
                        ),
                    )
                }
            },
        )
    }

    /**
     * No prepareState is passed, so isLoading is left unchanged while a resend runs.
     */
    private fun resend() {
        launchApiCall(
            call = { requestOtpUseCase.execute(state.value.email) },
            onSuccess = { result ->
                setState {
                    // The seconds returned by the server replace the current value before the
                    // countdown restarts.
                    copy(
                        resendAvailableInSeconds = result.resendAvailableInSeconds,
                        formError = null,
                    )
                }
                startResendCountdown()
            },
            onError = { _, message ->
                setState { copy(formError = ErrorState(message)) }
            },
            onNetworkError = {
                setState {
                    copy(
                        formError = ErrorState(
                            "اتصال اینترنت رو بررسی کن.",
                            OtpEntryContract.Event.Resend,
                        ),
                    )
                }
            },
        )
    }

    private fun startResendCountdown() {
        screenModelScope.launch {
            // State is read again on each pass, so starting from 3 the value goes to 2, 1 and 0
            // about a second apart, then the loop ends.
            while (state.value.resendAvailableInSeconds > 0) {
                delay(1_000L)
                setState { copy(resendAvailableInSeconds = resendAvailableInSeconds - 1) }
            }
        }
    }
}
