/*
 * Covers signing in, session restore, the forced update gate and push token registration, each
 * starting the app as a launch would, against one shared server. Tests first shape the server's
 * store or the stored tokens, drive the screens through AppDriver, then check both the screen and
 * the store. The server and the PushBridge callback outlive each test, so the @After step restores
 * the minimum version, the callback and the preferences.
 */
package ir.braranix.app

import android.content.Context
import ir.braranix.app.core.network.ApiResult
import ir.braranix.app.features.auth.application.usecase.GoogleLoginUseCase
import ir.braranix.app.features.push.domain.PushBridge
import ir.braranix.app.shared.auth.OtpVerifyResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import standin.StandInServer

/** Sign-in, the update gate and push registration, from the start as Android launches the app. */
@RunWith(RobolectricTestRunner::class)
class AuthFromStartTest {
    companion object {
        // One per class: the app reads the server's address once per test JVM.
        private val server = StandInServer().start()
    }

    @After
    fun reset() {
        PushBridge.onTokenRefreshed = null
        // Undoes the raised minimum from the update test, because the server is shared.
        server.minSupportedVersionCode = 1
        clearStoredPrefs()
    }

    /** From the guest shell through phone entry and the code to the login screen's next step. */
    private fun AppDriver.requestCode(phone: String) {
        // Starts from the guest shell and stops on the code entry screen, leaving the code in the
        // server's otpCodes for the test to read.
        click("ورود / ثبت‌نام")
        waitFor("شماره موبایلت رو وارد کن")
        type(phone)
        click("دریافت کد")
        waitFor("کد رو وارد کن")
    }

    @Test
    fun newPhoneUserSignsInWithTheCodeAndPassesFirstTimeSetup() {
        AppDriver(server).use { app ->
            app.requestCode("۰۹۱۲ ۳۴۵ ۶۷۸۹")
            // A wrong code keeps the user on this screen and shows an error.
            app.type("00000")
            app.waitFor("کد وارد شده درست نیست")

            // The number was typed with Persian digits, spaces and a leading zero; finding its
            // code under the +98 key shows that the app normalised it. getValue throws if no code
            // was sent.
            app.type(server.store.otpCodes.getValue("+989123456789"))
            app.waitFor("خوش اومدی!")
            // A Latin name brings up a keyboard hint rather than blocking the entry.
            app.type("Sara")
            app.waitFor("کیبوردت انگلیسیه")
            // An empty name is refused when starting.
            app.type("")
            app.click("شروع بازی")
            app.waitFor("این اسم قابل قبول نیست")
            app.type("سارا")
            app.clickImage(2) // the third avatar of the grid, "3"
            app.click("شروع بازی")

            app.waitFor("حساب کاربری")
            app.click("حساب کاربری")
            app.waitFor("سارا")
            assertFalse(app.has("ورود / ثبت‌نام"))
            // single also asserts that only one account was made for this login.
            val user = server.store.users.values.single { it.login == "+989123456789" }
            assertEquals("سارا" to "3", user.displayName to user.avatarId)
        }
    }

    @Test
    fun existingUserLandsInTheShellDirectly() {
        // Already having a display name is what lets this user skip the first-time setup.
        server.store.newUser("+989121111111").displayName = "نیما"
        AppDriver(server).use { app ->
            app.requestCode("09121111111")
            app.type(server.store.otpCodes.getValue("+989121111111"))
            app.waitFor("خانه")
            app.click("حساب کاربری")
            app.waitFor("نیما")
            assertFalse(app.has("خوش اومدی!"))
        }
    }

    @Test
    fun afterLogoutTheNextAccountIsServedWithItsOwnToken() {
        server.storedSession("+989120000005", "آرش")
        // A second account, not yet signed in.
        val next = server.store.newUser("+989120000006").also { it.displayName = "بردیا" }
        AppDriver(server).use { app ->
            app.click("حساب کاربری")
            app.waitFor("آرش")
            app.click("خروج از حساب")
            app.click("خروج")
            app.waitFor("ورود / ثبت‌نام")

            app.requestCode("09120000006")
            app.type(server.store.otpCodes.getValue("+989120000006"))
            app.waitFor("خانه")
            app.click("حساب کاربری")
            app.waitFor("بردیا")
            assertFalse(app.has("آرش"))
            // Its requests carried its own token from the first: none was refused and refreshed.
            assertEquals(1, server.store.accessTokens.values.count { it == next.id })
        }
    }

    @Test
    fun aGoogleIdTokenSignsInThroughTheServer() {
        // The button is switched off (GoogleConfig.SHOW_BUTTON); its token's path is the app's own use case.
        AppDriver(server).use { app ->
            app.waitFor("خانه")
            // Calls the use case from Koin directly, because the button is hidden.
            val useCase = GlobalContext.get().get<GoogleLoginUseCase>()
            var result: ApiResult<OtpVerifyResponse>? = null
            // Runs off the main thread; until keeps the looper moving while it waits for the
            // result.
            CoroutineScope(Dispatchers.IO).launch { result = useCase.execute("google-id-1", null) }
            app.until { result != null }
            // The cast fails the test if the call returned anything other than success.
            assertTrue((result as ApiResult.Success).data.isNewUser)
            // Google accounts get a login of the form google:<id>.
            assertTrue(server.store.users.values.any { it.login == "google:google-id-1" })
        }
    }

    @Test
    fun anExpiredAccessTokenIsRefreshed() {
        val user = server.storedSession("+989120000002", "مینا")
        // The server forgets the access token, as when it expires; the refresh token stays valid.
        server.store.accessTokens.clear()
        AppDriver(server).use { app ->
            app.waitFor("خانه")
            app.click("حساب کاربری")
            app.waitFor("مینا")
            val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("tileh_tokens", Context.MODE_PRIVATE)
            // The stored access token must be one the server maps to this user, so the app
            // refreshed and saved the new pair.
            assertEquals(user.id, server.store.accessTokens[prefs.getString("access_token", null)])
        }
    }

    @Test
    fun aSessionTheServerNoLongerKnowsEndsInTheGuestShell() {
        server.storedSession("+989120000007", "ژینا")
        // With both tokens gone from the server, the refresh fails as well.
        server.store.accessTokens.clear()
        server.store.refreshTokens.clear()
        AppDriver(server).use { app ->
            app.waitFor("ورود / ثبت‌نام")
            app.click("حساب کاربری")
            app.waitFor("هنوز وارد نشدی")
            val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("tileh_tokens", Context.MODE_PRIVATE)
            // The app must wipe every stored token rather than keep a dead session.
            assertEquals(emptyMap<String, Any>(), prefs.all)
        }
    }

    @Test
    fun aRequiredUpdateStopsAtTheForceUpdateDialog() {
        // A minimum above the app's version code forces the update.
        server.minSupportedVersionCode = 99
        AppDriver(server).use { app ->
            app.waitFor("برنامه باید به‌روز بشه")
            // One more second shows that the dialog does not give way to the shell.
            app.run(1_000)
            assertFalse(app.has("حساب کاربری"))
        }
    }

    @Test
    fun aSignedInUserRegistersTheTokenTheMessagingServiceReceives() {
        val user = server.storedSession("+989120000001", "نیما")
        AppDriver(server).use { app ->
            app.until { PushBridge.onTokenRefreshed != null }
            // setupService creates the service, then onNewToken delivers the token as the
            // messaging library would.
            Robolectric.setupService(TilehMessagingService::class.java).onNewToken("fcm-token-1")
            app.until { !server.store.devices[user.id].isNullOrEmpty() }
            // Exactly this token must be registered for the user.
            assertEquals(setOf("fcm-token-1"), server.store.devices[user.id])
        }
    }
}
