package ir.braranix.app

import android.content.Context
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import ir.braranix.app.features.push.domain.PushBridge
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import standin.StandInServer

/** Login, the update gate and push registration, from the start as Android launches the app. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    companion object {
        // Not stopped: the test JVM (one per class) ends with it.
        private val server = StandInServer().start()
    }

    @After
    fun reset() {
        // Each launch starts from a fresh Koin (its singles hold the previous launch's storage)
        // and without the previous shell's push hook.
        stopKoin()
        PushBridge.onTokenRefreshed = null
        server.minSupportedVersionCode = 1
    }

    @Test
    fun newPhoneUserSignsInWithTheCodeAndPassesFirstTimeSetup() {
        AppDriver(server).use { app ->
            app.click("ورود / ثبت‌نام")
            app.waitFor("شماره موبایلت رو وارد کن")
            app.type("۰۹۱۲ ۳۴۵ ۶۷۸۹")
            app.click("دریافت کد")
            app.waitFor("کد رو وارد کن")

            app.type("00000")
            app.waitFor("کد وارد شده درست نیست")

            app.type(server.store.otpCodes.getValue("+989123456789"))
            app.waitFor("خوش اومدی!")
            app.type("سارا")
            app.click("شروع بازی")

            app.waitFor("حساب کاربری")
            app.waitFor("سارا")
            assertFalse(app.has("ورود / ثبت‌نام"))
            assertEquals("سارا", server.store.users.values.single { it.login == "+989123456789" }.displayName)
        }
    }

    @Test
    fun aRequiredUpdateStopsAtTheForceUpdateDialog() {
        server.minSupportedVersionCode = 99
        AppDriver(server).use { app ->
            repeat(100) { if ("برنامه باید به‌روز بشه" !in dialogTexts()) app.run(100) }
            assertTrue(dialogTexts().toString(), "برنامه باید به‌روز بشه" in dialogTexts())
            app.run(1_000)
            assertFalse(app.has("حساب کاربری"))
        }
    }

    @Test
    fun aSignedInUserRegistersTheTokenTheMessagingServiceReceives() {
        val user = server.store.newUser("+989120000001").also { it.displayName = "نیما" }
        val (access, refresh) = server.store.issueTokens(user.id)
        RuntimeEnvironment.getApplication().getSharedPreferences("tileh_tokens", Context.MODE_PRIVATE).edit()
            .putString("access_token", access).putString("refresh_token", refresh).commit()

        AppDriver(server).use { app ->
            app.waitFor("نیما")
            repeat(50) { if (PushBridge.onTokenRefreshed == null) app.run(100) }
            Robolectric.setupService(TilehMessagingService::class.java).onNewToken("fcm-token-1")
            repeat(50) { if (server.store.devices[user.id].isNullOrEmpty()) app.run(100) }
            assertEquals(setOf("fcm-token-1"), server.store.devices[user.id])
        }
    }
}

/** The texts of the latest dialog window (dialogs draw outside the activity's window). */
private fun dialogTexts(): List<String> {
    shadowOf(Looper.getMainLooper()).idle()
    fun find(view: View?): RootForTest? = when (view) {
        is RootForTest -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it)) }
        else -> null
    }
    val root = find(ShadowDialog.getLatestDialog()?.window?.decorView) ?: return emptyList()
    return root.semanticsOwner.getAllSemanticsNodes(mergingEnabled = false)
        .flatMap { it.config.getOrNull(SemanticsProperties.Text).orEmpty().map { t -> t.text } }
}
