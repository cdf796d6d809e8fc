/*
 * Drives the Account and Settings screens end to end on a freshly started app whose stored session
 * belongs to a user created on the shared server. Each test creates its users, writes tokens
 * through storedSession, then opens an AppDriver and checks both the screen and the server's
 * store. The @After step wipes the preferences and the in-memory feedback toggles, so the next
 * test starts like a new install.
 */
package ir.braranix.app

import android.content.ClipboardManager
import android.content.Intent
import ir.braranix.app.coreui.haptics.GameFeedbackSettings
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.StandInServer

/** The Account tab, Settings and the subscription, each from the start with a stored session. */
@RunWith(RobolectricTestRunner::class)
class AccountFromStartTest {
    // One server for the class: the app reads its address once per JVM (serverBaseUrl).
    private val server get() = sharedServer

    /**
     * Runs after every test. Robolectric keeps SharedPreferences within the class's sandbox, and
     * GameFeedbackSettings is a process-wide object, so without this a later test would start
     * signed in or with its switches off.
     */
    @After
    fun reset() {
        clearStoredPrefs()
        resetFeedbackSettings()
    }

    /** The in-memory toggles as a new process starts them, before the saved ones are read. */
    private fun resetFeedbackSettings() {
        GameFeedbackSettings.soundEnabled = true
        GameFeedbackSettings.musicEnabled = true
        GameFeedbackSettings.vibrationEnabled = true
    }

    @Test
    fun accountShowsEditsCopiesSharesLinksAndLogsOut() {
        // Writing the tokens before the driver starts makes the splash restore this session
        // instead of showing the guest shell.
        val user = server.storedSession("+989121234567", "مریم")
        AppDriver(server).use { app ->
            app.click("حساب کاربری")
            app.waitFor(user.tag)
            assertTrue(app.has("مریم"))

            app.click("کپی")
            // Copy must put exactly the user's tag on the system clipboard.
            val clipboard = RuntimeEnvironment.getApplication().getSystemService(ClipboardManager::class.java)!!
            assertEquals(user.tag, clipboard.primaryClip?.getItemAt(0)?.text?.toString())

            app.click("اشتراک‌گذاری")
            // Share starts a chooser; the actual send intent is wrapped inside it under
            // EXTRA_INTENT.
            val chooser = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
            assertEquals(Intent.ACTION_CHOOSER, chooser.action)
            val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
            assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.contains(user.tag))

            app.click("ویرایش پروفایل")
            app.clickImage(1) // the second avatar of the grid, "2"
            // A name the validator refuses stops the whole save, the avatar with it.
            app.type("سا")
            app.click("ذخیره")
            app.waitFor("اسم باید حداقل ۳ کاراکتر باشد.")
            // The server still holds the starting avatar, which shows that the refused name
            // blocked the avatar change as well.
            assertEquals("1", user.avatarId)
            app.type("سارا")
            app.click("ذخیره")
            // Polls the server's own user record, because the save reaches the server
            // asynchronously.
            app.until { user.displayName == "سارا" && user.avatarId == "2" }
            app.waitFor("سارا")

            app.click("دوستان")
            app.waitFor("افزودن دوست با تگ")
            // Back returns from the Friends screen to the Account tab.
            app.back()
            app.click("کاربران بلاک‌شده")
            app.waitFor("کسی را مسدود نکرده‌ای")
            app.back()

            // Logging out must end in the guest state, with the sign-in button shown.
            app.click("خروج از حساب")
            app.waitFor("مطمئنی می‌خوای از حسابت خارج بشی؟")
            app.click("خروج")
            app.waitFor("هنوز وارد نشدی")
            assertTrue(app.has("ورود / ثبت‌نام"))
        }
    }

    @Test
    fun settingsShowsRowsAboutAndKeepsTogglesAcrossARestart() {
        server.storedSession("+989121234568", "مریم")
        AppDriver(server).use { app ->
            app.click("تنظیمات")
            // Settings shows the stored phone number with its middle digits masked.
            app.waitFor("+98912***4568")
            // The row text doubles as the failure message, so a failure names the missing row.
            listOf("ویرایش پروفایل", "نسخه‌ی برنامه", "صدای بازی", "موسیقی منو", "ویبره").forEach { assertTrue(it, app.has(it)) }
            app.click("درباره‌ی تیله")
            app.waitFor("پلتفرم بازی‌های رومیزی")
            app.click("باشه")
            assertFalse(app.has("پلتفرم بازی‌های رومیزی"))
            // The three switches, in order: sound, music, vibration.
            repeat(3) { app.clickImage(it) }
            // All three switches start on after the reset, so clicking each once must leave all of
            // them off.
            assertFalse(GameFeedbackSettings.soundEnabled || GameFeedbackSettings.musicEnabled || GameFeedbackSettings.vibrationEnabled)
        }
        // Sets the in-memory toggles back on, so the second start can only see them off by reading
        // the values Settings saved.
        resetFeedbackSettings()
        // The first driver's close stopped Koin and disposed the screen models, so this is a fresh
        // app start over the same preferences.
        AppDriver(server).use { app ->
            app.click("تنظیمات")
            app.waitFor("صدای بازی")
            assertFalse(GameFeedbackSettings.soundEnabled || GameFeedbackSettings.musicEnabled || GameFeedbackSettings.vibrationEnabled)
        }
    }

    @Test
    fun subscriptionStaysUnpaidThroughBuyAndRestoreAndALockedActionPromptsPremium() {
        val user = server.storedSession("+989121234569", "مریم")
        val peer = server.store.newUser("+989121234570")
        // A friend already, so Friends shows its list rather than the hint that names the add button.
        val friend = server.store.newUser("+989121234571")
        // Friendship is stored in both directions, keyed by the ordered pair of ids.
        server.store.friends[user.id to friend.id] = 0L
        server.store.friends[friend.id to user.id] = 0L
        AppDriver(server).use { app ->
            app.click("تنظیمات")
            // For an unpaid user, the subscription status shows as inactive.
            app.waitFor("غیرفعال")
            // No Bazaar key ships with the app, so the launcher is unavailable: restore asks the
            // server again and buy opens Bazaar's page.
            app.click("بررسی وضعیت اشتراک")
            app.waitFor("اشتراک فعالی پیدا نشد")
            app.click("خرید اشتراک از کافه‌بازار")
            val page = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
            // Buy must open the store's app page as a view intent, and the status must stay
            // inactive afterwards.
            assertEquals("https://cafebazaar.ir/app/ir.braranix.app", page.dataString)
            assertTrue(app.has("غیرفعال"))

            app.click("حساب کاربری")
            app.click("دوستان")
            app.click("افزودن دوست با تگ")
            app.type(peer.tag)
            app.click("جستجو")
            app.click("ارسال درخواست دوستی")
            // Sending a friend request is locked behind the subscription, so the app shows the
            // premium prompt instead of sending it.
            app.waitFor("برای فرستادن درخواست دوستی اشتراک لازم است")
            assertTrue(app.has("خرید اشتراک"))
            app.click("بعداً")
            assertFalse(app.has("نیاز به اشتراک"))
            // Neither a friend request nor a payment reached the server.
            assertTrue(server.store.friendRequests.isEmpty())
            assertFalse(user.id in server.store.paidUsers)
        }
    }

    private companion object {
        /**
         * Created once when the class loads and kept for all its tests, matching the server
         * address that is read once per JVM.
         */
        val sharedServer = StandInServer().start()
    }
}
