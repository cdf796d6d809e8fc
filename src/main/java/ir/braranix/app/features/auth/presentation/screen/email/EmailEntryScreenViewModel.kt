/*
 * Turns user events into state changes and one-shot navigation effects for the login-identifier
 * screen. handleEvents stores typed text in State. submit later reads that stored value,
 * normalizes it and runs the OTP request through launchApiCall, whose prepare, finish and outcome
 * callbacks set isLoading and formError. Google tokens go to googleLogin, which uses the same
 * launchApiCall pattern but branches on whether the account is new. Failures stay on screen as
 * formError, while successes leave through Common navigation effects.
 */
package ir.braranix.app.features.auth.presentation.screen.email

import ir.braranix.app.core.network.launchApiCall
import ir.braranix.app.coreui.screen.base.BaseViewModel
import ir.braranix.app.coreui.screen.contract.CommonEffect
import ir.braranix.app.coreui.screen.contract.ErrorState
import ir.braranix.app.features.auth.application.usecase.GoogleLoginUseCase
import ir.braranix.app.features.auth.application.usecase.RequestOtpUseCase
import ir.braranix.app.features.auth.data.SessionManager
import ir.braranix.app.features.auth.presentation.screen.firstTimeSetup.FirstTimeSetupScreen
import ir.braranix.app.features.auth.presentation.screen.otp.OtpEntryScreen
import ir.braranix.app.shared.validation.LoginIdentifier

import org.koin.core.annotation.Factory

/**
 * Login-identifier entry screen.
 *
 * The entered identifier is normalized with [LoginIdentifier.normalize]; an invalid value
 * surfaces a local [ErrorState] and never reaches the network. A valid one is sent through
 * [RequestOtpUseCase] and the user is taken to [OtpEntryScreen]. Google sign-in goes through
 * [GoogleLoginUseCase].
 */
@Factory
class EmailEntryScreenViewModel(
    private val requestOtpUseCase: RequestOtpUseCase,
    private val googleLoginUseCase: GoogleLoginUseCase,
    private val sessionManager: SessionManager,
) : BaseViewModel<EmailEntryScreenContract.State, EmailEntryScreenContract.Event, EmailEntryScreenContract.Effect>(
    EmailEntryScreenContract.State(),
) {

    override fun handleEvents(event: EmailEntryScreenContract.Event) {
        // Editing the text also clears formError, so an error message goes away as soon as the
        // user types again.
        when (event) {
            is EmailEntryScreenContract.Event.EmailChanged ->
                setState { copy(email = event.value.trim().take(254), formError = null) }

            // Submit is also the retryEvent of the submit network-error state, so a retry re-reads
            // and re-normalizes whatever email is current at that moment.
            EmailEntryScreenContract.Event.Submit ->
                submit()

            is EmailEntryScreenContract.Event.GoogleTokenReceived ->
                event.idToken?.let { googleLogin(it, event.accessToken) }
                    ?: handleEvents(EmailEntryScreenContract.Event.GoogleFailed)

            // A GoogleTokenReceived with a null idToken is re-dispatched here, so it shows the
            // same message as an explicit failure; an access token alone never starts a login.
            EmailEntryScreenContract.Event.GoogleFailed ->
                setState {
                    copy(
                        formError = ErrorState("ورود با گوگل ناموفق بود. دوباره تلاش کن."),
                    )
                }
        }
    }

    private fun submit() {
        // Normalization runs on the stored text, already trimmed and capped at 254 characters; the
        // normalized value, not the raw text, goes to the use case and to OtpEntryScreen.
        val identifier = LoginIdentifier.normalize(state.value.email) ?: run {
            setState {
                copy(
                    formError = ErrorState("شماره موبایل درست نیست."),
                )
            }
            // Returning here skips launchApiCall, so no loading state is set and no request is
            // made.
            return
        }

        // prepareState clears the previous error along with setting loading, so a retried submit does
        // not show the old message while it runs.
        launchApiCall(
            prepareState = {
                copy(isLoading = true, formError = null)
            },
            finishState = {
                copy(isLoading = false)
            },
            call = {
                requestOtpUseCase.execute(identifier)
            },
            onSuccess = { response ->
                setEffect {
                    // Pushes OTP entry with the normalized identifier and the
                    // resendAvailableInSeconds value taken from this response.
                    EmailEntryScreenContract.Effect.Common(
                        CommonEffect.Navigation.Push(
                            OtpEntryScreen(
                                identifier,
                                response.resendAvailableInSeconds,
                            ),
                        ),
                    )
                }
            },
            onError = { _, message ->
                // Render the backend message verbatim.
                setState { copy(formError = ErrorState(message = message)) }
            },
            onNetworkError = {
                setState {
                    // Unlike the backend-error branch, this network-error state attaches Submit as
                    // retryEvent.
                    copy(
                        formError = ErrorState(
                            message = "اتصال اینترنت رو بررسی کن.",
                            retryEvent = EmailEntryScreenContract.Event.Submit,
                        ),
                    )
                }
            },
        )
    }

    /**
     * accessToken may be null and is passed through unchanged; only a non-null idToken reaches
     * this method.
     */
    private fun googleLogin(idToken: String, accessToken: String?) {
        launchApiCall(
            prepareState = { copy(isLoading = true, formError = null) },
            finishState = { copy(isLoading = false) },
            call = { googleLoginUseCase.execute(idToken, accessToken) },
            onSuccess = { response ->
                if (response.isNewUser) {
                    // New user — hand the tokens to the first-time setup screen.
                    setEffect {
                        // The new-user branch does not call sessionManager; the user and both
                        // tokens travel to FirstTimeSetupScreen instead.
                        EmailEntryScreenContract.Effect.Common(
                            CommonEffect.Navigation.Push(
                                FirstTimeSetupScreen(
                                    response.user,
                                    response.accessToken,
                                    response.refreshToken,
                                ),
                            ),
                        )
                    }
                } else {
                    // Existing user — sign in and pop the entire auth flow.
                    sessionManager.onSignedIn(response.accessToken, response.refreshToken)
                    // onSignedIn is called before this pop effect is set, so the session is
                    // recorded before the whole auth flow is dismissed.
                    setEffect { EmailEntryScreenContract.Effect.Common(CommonEffect.Navigation.PopUntilRoot) }
                }
            },
            onError = { _, message ->
                setState { copy(formError = ErrorState(message = message)) }
            },
            onNetworkError = {
                setState { copy(formError = ErrorState(message = "اتصال اینترنت رو بررسی کن.")) }
            },
        )
    }
}
