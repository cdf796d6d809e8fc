package ir.braranix.app

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.StandInServer

/** The start: MainActivity → splash (version check, session restore) → main shell with the catalog on Home. */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    // The server lives as long as this test class's JVM (each class runs in its own).
    private val server = StandInServer().start()

    @Test
    fun guestStartsOnHomeWithTheCatalog() {
        AppDriver(server).use { app ->
            app.waitFor("اتللو")
            app.waitFor("ورود / ثبت‌نام")
            app.shot("home")
        }
    }
}
