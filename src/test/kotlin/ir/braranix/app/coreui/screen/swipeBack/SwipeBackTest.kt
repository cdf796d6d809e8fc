/*
 * Checks the swipe-back gesture on a BaseSimpleScreen pushed over a home screen inside
 * AppNavigationHost. Real touch events are sent to the activity's decor view as slow drags. A drag
 * from the middle or one released early must leave the stack alone, while a drag from the left
 * edge past the threshold pops with a gesture transition. The home screen records the transition
 * registry in a static field so the pending transition can be read after the pop.
 */
package ir.braranix.app.coreui.screen.swipeBack

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Modifier
import cafe.adriel.voyager.core.screen.Screen
import ir.braranix.app.coreui.navigation.animation.NavigationTransitionRegistry
import ir.braranix.app.coreui.navigation.animation.NavigationTransitionRegistry.Transition
import ir.braranix.app.coreui.navigation.animation.PopSource
import ir.braranix.app.coreui.navigation.controller.NavigationControllerImpl
import ir.braranix.app.coreui.navigation.controller.NavigationStateReaderImpl
import ir.braranix.app.coreui.navigation.host.AppNavigationHost
import ir.braranix.app.coreui.navigation.local.LocalNavigationController
import ir.braranix.app.coreui.navigation.local.LocalNavigationStateReader
import ir.braranix.app.coreui.navigation.local.LocalNavigationTransitionRegistry
import ir.braranix.app.coreui.overlay.bottomsheet.BottomSheetControllerImpl
import ir.braranix.app.coreui.overlay.bottomsheet.LocalBottomSheetController
import ir.braranix.app.coreui.overlay.dialog.DialogControllerImpl
import ir.braranix.app.coreui.overlay.dialog.LocalDialogController
import ir.braranix.app.coreui.overlay.notification.LocalNotificationController
import ir.braranix.app.coreui.overlay.notification.NotificationControllerImpl
import ir.braranix.app.coreui.screen.base.BaseSimpleScreen
import ir.braranix.app.coreui.screen.base.ScreenControllers
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class SwipeBackTest {

    /**
     * A plain Screen at the root, used only to expose the registry it sees.
     */
    data class Home(val name: String = "home") : Screen {
        @Composable
        override fun Content() {
            registry = LocalNavigationTransitionRegistry.current
        }
    }

    class Detail : BaseSimpleScreen() {
        @Composable
        override fun Content(controllers: ScreenControllers) {
            // Fills the window so touch events at y = 200 land on the detail screen.
            Box(Modifier.fillMaxSize())
        }
    }

    companion object {
        var registry: NavigationTransitionRegistry? = null
    }

    private val navigation = NavigationControllerImpl()
    private val reader = NavigationStateReaderImpl()
    private val controller: ActivityController<ComponentActivity> =
        Robolectric.buildActivity(ComponentActivity::class.java).setup()

    @After
    fun stop() {
        controller.pause().stop().destroy()
        idle()
        navigation.dispose()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Composes the host with Home at the root, then pushes Detail so there is a screen to swipe
     * back from.
     */
    private fun showDetail() {
        controller.get().setContent {
            CompositionLocalProvider(
                LocalNavigationController provides navigation,
                LocalNavigationStateReader provides reader,
                LocalDialogController provides DialogControllerImpl(),
                LocalBottomSheetController provides BottomSheetControllerImpl(),
                LocalNotificationController provides NotificationControllerImpl(),
            ) {
                AppNavigationHost(Home(), navigationController = navigation, navigationStateReader = reader)
            }
        }
        idle()
        navigation.push(Detail())
        idle()
    }

    /** A slow drag (20 px per 100 ms, far under the fling speed) from [fromX] to [toX]. */
    private fun drag(fromX: Float, toX: Float) {
        val view = controller.get().window.decorView
        // Every event shares one down time, and event times rise by 100 ms per step so the gesture
        // reads as one slow movement.
        val downTime = SystemClock.uptimeMillis()
        var time = downTime
        fun send(action: Int, x: Float) {
            val event = MotionEvent.obtain(downTime, time, action, x, 200f, 0)
            view.dispatchTouchEvent(event)
            event.recycle()
        }
        send(MotionEvent.ACTION_DOWN, fromX)
        var x = fromX
        // Steps of 20 px, capped at toX by minOf. For example, with a width of 320, a 20% drag of
        // 64 px takes moves of 20, 20, 20 and 4 over 400 ms.
        while (x < toX) {
            x = minOf(x + 20f, toX)
            time += 100
            send(MotionEvent.ACTION_MOVE, x)
        }
        time += 100
        send(MotionEvent.ACTION_UP, toX)
        // Two seconds of looper time lets the settle or pop animation finish before the stack is
        // checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
    }

    @Test
    fun edgeDragPastThresholdPopsAsGesture() {
        showDetail()
        val width = controller.get().window.decorView.width.toFloat()

        // Starting away from the edge strip is not a swipe back.
        drag(width / 2, width - 1)
        assertTrue(reader.canPop())

        // Released short of 30% of the width: the screen settles back.
        drag(5f, 5f + width * 0.2f)
        assertTrue(reader.canPop())

        // 60% of the width is past the 30% threshold, so release pops Detail even though the drag
        // is slow.
        drag(5f, 5f + width * 0.6f)
        assertFalse(reader.canPop())
        // The home screen, composed again after the pop, shows the gesture pop as the pending
        // transition.
        assertEquals(Transition.Pop(PopSource.Gesture), registry!!.pending)
    }
}
