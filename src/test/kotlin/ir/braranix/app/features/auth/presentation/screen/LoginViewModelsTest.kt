/*
 * Exercises the phone-entry, OTP and first-time-setup view models against FakeAuthRepository and
 * FakeProfiles, with a real session over MemoryTokens. The effects of every view model are
 * collected into one list. Each event is followed by running Robolectric's main looper, so
 * launched work has finished before the test checks the state, the logged calls, the stored tokens
 * and the last navigation effect. FakeProfiles writes into the same call log as the repository, so
 * one list shows the whole order of requests.
 */
package ir.braranix.app.features.auth.presentation.screen

import android.os.Looper
import cafe.adriel.voyager.core.model.screenModelScope
import ir.braranix.app.core.network.ApiResult
import ir.braranix.app.coreui.screen.base.BaseViewModel
import ir.braranix.app.coreui.screen.contract.CommonEffect
import ir.braranix.app.features.auth.application.usecase.GoogleLoginUseCase
import ir.braranix.app.features.auth.application.usecase.RequestOtpUseCase
import ir.braranix.app.features.auth.application.usecase.VerifyOtpUseCase
import ir.braranix.app.features.auth.data.FakeAuthRepository
import ir.braranix.app.features.auth.data.FakeProfiles
import ir.braranix.app.features.auth.data.MemoryTokens
import ir.braranix.app.features.auth.data.SessionState
import ir.braranix.app.features.auth.data.me
import ir.braranix.app.features.auth.data.testSession
import ir.braranix.app.features.auth.presentation.screen.email.EmailEntryScreenContract
import ir.braranix.app.features.auth.presentation.screen.email.EmailEntryScreenViewModel
import ir.braranix.app.features.auth.presentation.screen.firstTimeSetup.FirstTimeSetupContract
import ir.braranix.app.features.auth.presentation.screen.firstTimeSetup.FirstTimeSetupScreen
import ir.braranix.app.features.auth.presentation.screen.firstTimeSetup.FirstTimeSetupScreenViewModel
import ir.braranix.app.features.auth.presentation.screen.otp.OtpEntryContract
import ir.braranix.app.features.auth.presentation.screen.otp.OtpEntryScreen
import ir.braranix.app.features.auth.presentation.screen.otp.OtpEntryScreenViewModel
import ir.braranix.app.features.profile.application.usecase.GetAvatarsUseCase
import ir.braranix.app.features.profile.application.usecase.UpdateMeUseCase
import ir.braranix.app.shared.auth.OtpVerifyResponse
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Phone entry, OTP and first-time setup, through their view models. */
@RunWith(RobolectricTestRunner::class)
class LoginViewModelsTest {
    private val auth = FakeAuthRepository()
    private val tokens = MemoryTokens()
    private val session = testSession(tokens, auth)
    /**
     * Holds the effects of every view model built in a test, in arrival order; navigation() reads
     * only the last one.
     */
    private val effects = mutableListOf<Any>()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Starts collecting the view model's effects in its own scope, then runs the looper once so
     * the collector is running before any event is handled.
     */
    private fun <M : BaseViewModel<*, *, *>> M.watched(): M = also { vm ->
        vm.screenModelScope.launch { vm.effect.collect { effects += it!! } }
        idle()
    }

    /** The navigation inside the last screen effect. */
    private fun navigation(): CommonEffect = when (val e = effects.last()) {
        is EmailEntryScreenContract.Effect.Common -> e.value
        is OtpEntryContract.Effect.Common -> e.value
        is FirstTimeSetupContract.Effect.Common -> e.value
        else -> error("unexpected $e")
    }

    /**
     * Builds the phone-entry view model; OTP requests and Google sign-in both go through the
     * shared fake repository.
     */
    private fun phone() = EmailEntryScreenViewModel(RequestOtpUseCase(auth), GoogleLoginUseCase(auth), session).watched()

    /**
     * Handles the events in order, then runs the looper once, so the requests they start complete
     * before the caller checks the state.
     */
    private fun EmailEntryScreenViewModel.send(vararg events: EmailEntryScreenContract.Event) {
        events.forEach { handleEvents(it) }
        idle()
    }

    @Test
    fun phoneInPersianDigitsRequestsACodeForTheNormalisedNumber() {
        val vm = phone()
        // The Persian digits and spaces normalise to +989121234567: the spaces are dropped, the
        // digits become Latin, and the leading 0 becomes +98.
        vm.send(EmailEntryScreenContract.Event.EmailChanged("۰۹۱۲ ۱۲۳ ۴۵۶۷"), EmailEntryScreenContract.Event.Submit)
        assertEquals(listOf("otp +989121234567"), auth.calls)
        val next = (navigation() as CommonEffect.Navigation.Push).screen
        assertTrue(next is OtpEntryScreen)
        // Loading is cleared once the request has returned.
        assertEquals(false, vm.state.value.isLoading)
    }

    @Test
    fun invalidNumberNeverReachesTheServerAndErrorsAreShownInTheForm() {
        val vm = phone()
        // This number is rejected by local validation, so no OTP request is logged.
        vm.send(EmailEntryScreenContract.Event.EmailChanged("02112345678"), EmailEntryScreenContract.Event.Submit)
        assertEquals("شماره موبایل درست نیست.", vm.state.value.formError?.message)
        assertTrue(auth.calls.isEmpty())

        // Editing clears the error; the server's message is shown as it is, without a retry.
        vm.send(EmailEntryScreenContract.Event.EmailChanged("09121234567"))
        assertNull(vm.state.value.formError)
        // The ServerError's message replaces the form error as it stands, with no retry event,
        // unlike the network failure below.
        auth.otpResult = ApiResult.ServerError("auth.too_many", "چند دقیقه بعد دوباره امتحان کن")
        vm.send(EmailEntryScreenContract.Event.Submit)
        assertEquals("چند دقیقه بعد دوباره امتحان کن", vm.state.value.formError?.message)
        assertNull(vm.state.value.formError?.retryEvent)

        // A lost connection offers sending again.
        auth.otpResult = ApiResult.NetworkError(IllegalStateException())
        vm.send(EmailEntryScreenContract.Event.Submit)
        assertEquals(EmailEntryScreenContract.Event.Submit, vm.state.value.formError?.retryEvent)
    }

    @Test
    fun googleTokenGoesToTheServerAndAMissingOneIsAFailure() {
        val vm = phone()
        // With no ID token there is nothing to send, so only the failure message is set.
        vm.send(EmailEntryScreenContract.Event.GoogleTokenReceived(null, null))
        assertEquals("ورود با گوگل ناموفق بود. دوباره تلاش کن.", vm.state.value.formError?.message)
        assertTrue(auth.calls.isEmpty())

        // The Google login returns the same response type as OTP verification, and isNewUser false
        // lets it sign in directly.
        auth.verifyResult = ApiResult.Success(OtpVerifyResponse("a1", "r1", me(), isNewUser = false))
        vm.send(EmailEntryScreenContract.Event.GoogleTokenReceived("id-token", null))
        assertEquals(listOf("google id-token"), auth.calls)
        assertEquals(SessionState.SignedIn, session.state.value)
        // A signed-in user leaves the login flow by popping back to the root screen.
        assertEquals(CommonEffect.Navigation.PopUntilRoot, navigation())
    }

    /**
     * Builds the OTP view model for the number +989121234567, which the verify request reports.
     */
    private fun otp() = OtpEntryScreenViewModel(VerifyOtpUseCase(auth), RequestOtpUseCase(auth), session, "+989121234567", 0).watched()

    @Test
    fun completeCodeSubmitsItselfAndAWrongOneShowsTheServerMessage() {
        auth.verifyResult = ApiResult.ServerError("auth.invalid_code", "کد وارد شده درست نیست")
        val vm = otp()
        // Four digits are not a complete code, so nothing is sent yet.
        vm.handleEvents(OtpEntryContract.Event.CodeChanged("۱۲۳۴"))
        idle()
        assertTrue(auth.calls.isEmpty())
        // The fifth digit completes the code and submits it without a separate event; the Persian
        // digits reach the request as 12345.
        vm.handleEvents(OtpEntryContract.Event.CodeChanged("۱۲۳۴۵"))
        idle()
        assertEquals(listOf("verify +989121234567 12345"), auth.calls)
        assertEquals("کد وارد شده درست نیست", vm.state.value.formError?.message)
        // A refused code empties the field for the next attempt, and the session, which was never
        // restored, stays Loading.
        assertEquals("", vm.state.value.code)
        assertEquals(SessionState.Loading, session.state.value)
    }

    @Test
    fun knownUserIsSignedInWhileANewOneGoesToSetupWithoutASession() {
        auth.verifyResult = ApiResult.Success(OtpVerifyResponse("a1", "r1", me(), isNewUser = true))
        val vm = otp()
        vm.handleEvents(OtpEntryContract.Event.CodeChanged("12345"))
        idle()
        // A new user is sent to setup by Replace rather than Push, and no tokens are stored yet.
        assertTrue((navigation() as CommonEffect.Navigation.Replace).screen is FirstTimeSetupScreen)
        assertNull(tokens.refresh)

        auth.verifyResult = ApiResult.Success(OtpVerifyResponse("a2", "r2", me(), isNewUser = false))
        // The same view model verifies again; this time the user is known, so its tokens are
        // stored and the session signs in.
        vm.handleEvents(OtpEntryContract.Event.CodeChanged("54321"))
        idle()
        assertEquals(CommonEffect.Navigation.PopUntilRoot, navigation())
        assertEquals("r2", tokens.refresh)
        assertEquals(SessionState.SignedIn, session.state.value)
    }

    /**
     * Shares the auth repository's call list, so profile updates appear in auth.calls alongside
     * the auth requests.
     */
    private val profiles = FakeProfiles(auth.calls)

    /**
     * Builds the setup view model for a profile named "کاربر" with the tokens a1 and r1, which are
     * stored once setup is confirmed.
     */
    private fun setup() = FirstTimeSetupScreenViewModel(
        GetAvatarsUseCase(profiles), UpdateMeUseCase(profiles), session, me(name = "کاربر"), "a1", "r1",
    ).watched()

    @Test
    fun setupStripsLatinLettersThenSignsInAndSavesOnlyWhatChanged() {
        val vm = setup()
        // Avatars are loaded when the view model starts; watched() already ran the looper, so they
        // are in the state.
        assertEquals(listOf("1", "2", "3"), vm.state.value.avatars)
        // Latin letters are stripped as they are typed: "رضاReza" keeps "رضا" and sets a form
        // error about the keyboard.
        vm.handleEvents(FirstTimeSetupContract.Event.NameChanged("رضاReza"))
        idle()
        assertEquals("رضا", vm.state.value.name)
        assertEquals("کیبوردت انگلیسیه! اسم باید فارسی باشه.", vm.state.value.formError?.message)

        vm.handleEvents(FirstTimeSetupContract.Event.Confirm)
        idle()
        assertEquals("r1", tokens.refresh)
        // Only the name changed, so the update carries it, with null in the second place.
        assertEquals(listOf("update رضا null"), auth.calls)
        assertEquals(CommonEffect.Navigation.PopUntilRoot, navigation())
    }

    @Test
    fun refusedNameKeepsTheUserOnSetupWithTheServerMessage() {
        profiles.updateResult = ApiResult.ServerError("users.invalid_name", "اسم باید حداقل ۳ کاراکتر باشد.")
        val vm = setup()
        // The empty name is still sent to the server, which refuses it here.
        vm.handleEvents(FirstTimeSetupContract.Event.NameChanged(""))
        vm.handleEvents(FirstTimeSetupContract.Event.Confirm)
        idle()
        assertEquals("اسم باید حداقل ۳ کاراکتر باشد.", vm.state.value.formError?.message)
        assertEquals(false, vm.state.value.isSaving)
        // No navigation effect is emitted, so the user stays on setup.
        assertTrue(effects.isEmpty())
    }
}
