/*
 * Checks a guest's first launch: the app must pass the splash, reach Home with the catalog and the
 * tab bar, switch tabs, and exit only on the second back press. The shot calls save screens only
 * when the shots property is set, so the flow runs the same either way.
 */
package ir.braranix.app

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.StandInServer

/**
 * The start: MainActivity → splash (version check, session restore) → main shell with its tabs and the
 * catalog on Home. With `-Dapp.shots=<folder> -Drobolectric.graphicsMode=NATIVE` it saves the screens.
 */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    // The server lives as long as this test class's JVM (each class runs in its own).
    private val server = StandInServer().start()

    @Test
    fun guestStartsOnHomeWithTheCatalogAndDoubleBackExits() {
        AppDriver(server).use { app ->
            app.shot("1-splash")
            app.waitFor("اتللو")
            listOf("خانه", "پیام‌ها", "حساب کاربری", "تنظیمات", "ورود / ثبت‌نام").forEach { assertTrue(it, app.has(it)) }
            app.shot("2-home")
            app.click("تنظیمات")
            app.shot("3-settings")
            app.click("حساب کاربری")
            app.waitFor("هنوز وارد نشدی")
            app.shot("4-account")

            // The first back does not finish the activity; the second, right after it, does.
            app.back()
            assertFalse(app.activity.isFinishing)
            app.back()
            assertTrue(app.activity.isFinishing)
        }
    }
}
