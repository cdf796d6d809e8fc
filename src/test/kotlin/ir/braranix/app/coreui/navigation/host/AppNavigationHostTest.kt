/*
 * Runs AppNavigationHost in a Robolectric activity with real navigation, state-reader and
 * notification controllers. Each Page records its name and the transition registry it sees in
 * static fields, so the tests read back which screen is on top and which transition is pending.
 * One test drives the stack through push, replace, pop, popUntil and replaceAll. The other checks
 * back handling at the root, where a first press shows a hint and only a second press within two
 * seconds calls onExitApp.
 */
package ir.braranix.app.coreui.navigation.host

import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import cafe.adriel.voyager.core.screen.Screen
import ir.braranix.app.coreui.navigation.animation.NavAnimation
import ir.braranix.app.coreui.navigation.animation.NavigationTransitionRegistry
import ir.braranix.app.coreui.navigation.animation.NavigationTransitionRegistry.Transition
import ir.braranix.app.coreui.navigation.animation.PopSource
import ir.braranix.app.coreui.navigation.controller.NavigationControllerImpl
import ir.braranix.app.coreui.navigation.controller.NavigationStateReaderImpl
import ir.braranix.app.coreui.navigation.local.LocalNavigationTransitionRegistry
import ir.braranix.app.coreui.overlay.notification.LocalNotificationController
import ir.braranix.app.coreui.overlay.notification.NotificationControllerImpl
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class AppNavigationHostTest {

    /**
     * A data class whose key is its name, so Page("home") compares equal to the root screen the
     * host was given.
     */
    data class Page(val name: String) : Screen {
        override val key: String get() = name

        @Composable
        override fun Content() {
            // Content runs on each composition, so drawn always names the screen composed most
            // recently.
            drawn = name
            registry = LocalNavigationTransitionRegistry.current
        }
    }

    /**
     * Static because Screen content cannot reach the test instance.
     */
    companion object {
        var drawn: String? = null
        var registry: NavigationTransitionRegistry? = null
    }

    private val navigation = NavigationControllerImpl()
    private val reader = NavigationStateReaderImpl()
    private val notifications = NotificationControllerImpl()
    /**
     * Counts onExitApp calls, so the test can prove that exit happens only on the second back
     * press.
     */
    private var exits = 0
    private lateinit var controller: ActivityController<ComponentActivity>

    @Before
    fun start() {
        // Cleared before setContent so the first assertion really sees the home screen being
        // composed.
        drawn = null
        controller = Robolectric.buildActivity(ComponentActivity::class.java).setup()
        controller.get().setContent {
            CompositionLocalProvider(LocalNotificationController provides notifications) {
                AppNavigationHost(
                    Page("home"),
                    navigationController = navigation,
                    navigationStateReader = reader,
                    onExitApp = { exits++ },
                )
            }
        }
        idle()
    }

    @After
    fun stop() {
        controller.pause().stop().destroy()
        idle()
        // Called after the activity is destroyed, so the host no longer collects from the
        // controller when it is disposed.
        navigation.dispose()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun back() {
        // Goes through the activity's back dispatcher, the same path a system back press takes.
        controller.get().onBackPressedDispatcher.onBackPressed()
        idle()
    }

    @Test
    fun commandsChangeTheStackAndPrepareTheirTransition() {
        assertEquals("home", drawn)
        assertFalse(reader.canPop())

        navigation.push(Page("a")); idle()
        assertEquals("a", drawn)
        assertTrue(reader.canPop())
        assertEquals(Page("home"), reader.previousScreen())
        // The push must leave its transition pending in the registry for the animated content to
        // consume.
        assertEquals(Transition.Push(NavAnimation.Slide), registry!!.pending)

        navigation.replace(Page("b")); idle()
        assertEquals("b", drawn)
        // Replace swaps only the top screen, so home stays underneath.
        assertEquals(Page("home"), reader.previousScreen())
        assertEquals(Transition.Replace(NavAnimation.Slide), registry!!.pending)

        navigation.push(Page("c")); idle()
        // The pop source is passed into the pending transition, so a gesture pop can be animated
        // differently from a button pop.
        navigation.pop(PopSource.Gesture); idle()
        assertEquals("b", drawn)
        assertEquals(Transition.Pop(PopSource.Gesture), registry!!.pending)

        navigation.push(Page("d")); idle()
        // With no arguments it pops down to the root.
        navigation.popUntil(); idle()
        assertEquals("home", drawn)
        assertFalse(reader.canPop())

        navigation.push(Page("e")); idle()
        // Clears the whole stack, so f becomes the only screen and there is nothing to go back to.
        navigation.replaceAll(Page("f")); idle()
        assertEquals("f", drawn)
        assertFalse(reader.canPop())
        assertNull(reader.previousScreen())
    }

    @Test
    fun backPopsFirstThenNeedsASecondPressWithinTwoSecondsToExit() {
        navigation.push(Page("a")); idle()
        back()
        assertEquals("home", drawn)
        // The first press pops a, so no exit hint appears yet.
        assertNull(notifications.state.value.message)

        back()
        assertEquals(0, exits)
        // At the root, back shows the exit hint and does not exit.
        assertEquals("برای خروج دوباره کلید بازگشت را بزنید", notifications.state.value.message)

        // Too late: the hint shows again and the window restarts.
        notifications.dismiss()
        // Waits 2.1 s of real time, just past the two-second window, so the next press counts as a
        // fresh first press.
        Thread.sleep(2_100)
        back()
        assertEquals(0, exits)
        assertTrue(notifications.state.value.isVisible)

        back()
        // A press soon after the hint falls inside the window and exits.
        assertEquals(1, exits)
    }
}
