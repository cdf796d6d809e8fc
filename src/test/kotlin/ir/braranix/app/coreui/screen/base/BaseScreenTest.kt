/*
 * Drives BaseScreen and BaseViewModel inside AppNavigationHost with real overlay and navigation
 * controllers. A shared log records the view model's events and the screen's lifecycle hooks. The
 * test sends events through the screen that the view model turns into a common navigation effect
 * or an error state. It then checks that the hooks follow the screen's position on the stack and
 * that the error view's retry button sends the retry event back.
 */
package ir.braranix.app.coreui.screen.base

import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import cafe.adriel.voyager.core.model.rememberScreenModel
import cafe.adriel.voyager.core.screen.Screen
import ir.braranix.app.coreui.navigation.controller.NavigationControllerImpl
import ir.braranix.app.coreui.navigation.controller.NavigationStateReaderImpl
import ir.braranix.app.coreui.navigation.host.AppNavigationHost
import ir.braranix.app.coreui.navigation.local.LocalNavigationController
import ir.braranix.app.coreui.navigation.local.LocalNavigationStateReader
import ir.braranix.app.coreui.overlay.bottomsheet.BottomSheetControllerImpl
import ir.braranix.app.coreui.overlay.bottomsheet.LocalBottomSheetController
import ir.braranix.app.coreui.overlay.dialog.DialogControllerImpl
import ir.braranix.app.coreui.overlay.dialog.LocalDialogController
import ir.braranix.app.coreui.overlay.notification.LocalNotificationController
import ir.braranix.app.coreui.overlay.notification.NotificationControllerImpl
import ir.braranix.app.coreui.screen.contract.CommonEffect
import ir.braranix.app.coreui.screen.contract.ErrorState
import ir.braranix.app.coreui.screen.contract.UiEffect
import ir.braranix.app.coreui.screen.contract.UiEvent
import ir.braranix.app.coreui.screen.contract.UiState
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BaseScreenTest {

    sealed interface Event : UiEvent {
        data object Open : Event
        data object Fail : Event
        data object Retry : Event
    }

    /**
     * Defaults start idle with no error; the error carries the event that the error view's retry
     * button will send.
     */
    data class State(
        override val isLoading: Boolean = false,
        override val error: ErrorState<Event>? = null,
    ) : UiState<Event>

    interface Effect : UiEffect

    class Model : BaseViewModel<State, Event, Effect>(State()) {
        override fun handleEvents(event: Event) {
            log += "event $event"
            when (event) {
                // A common effect, not a screen-specific Effect, so the base screen hands it to
                // the navigation controller without going through the handler.
                Event.Open -> setCommonEffect { CommonEffect.Navigation.Push(Other()) }
                // Setting an error with Retry as its action makes the base screen show its error
                // view with a retry button.
                Event.Fail -> setState { copy(error = ErrorState("failed", Event.Retry)) }
                Event.Retry -> setState { copy(error = null) }
            }
        }
    }

    /**
     * Effect has no members and nothing emits one, so the handler does nothing.
     */
    class Main : BaseScreen<State, Event, Effect, Model>() {
        override val handler = object : BaseHandler<Event, Effect, Model> {
            override fun handleEffects(effect: Effect, viewModel: Model, controllers: ScreenControllers) = Unit
        }

        @Composable
        override fun viewModel(): Model = rememberScreenModel { Model() }

        @Composable
        override fun Content(state: State, controllers: ScreenControllers) {
            // Captures the rendered instance so the test can send events as if from the UI.
            main = this
        }

        override fun onFirstShow() { log += "first" }
        override fun onReturnedTop() { log += "returned" }
        override fun onDisposed() { log += "disposed" }
    }

    class Other : Screen {
        @Composable
        override fun Content() = Unit
    }

    companion object {
        /**
         * Static so the screen and the view model, which are built outside the test instance, can
         * write to it; the test clears it before use.
         */
        val log = mutableListOf<String>()
        var main: Main? = null
    }

    private val navigation = NavigationControllerImpl()
    private val reader = NavigationStateReaderImpl()
    private val controller = Robolectric.buildActivity(ComponentActivity::class.java).setup()

    @After
    fun stop() {
        controller.pause().stop().destroy()
        idle()
        navigation.dispose()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun clickText(label: String) {
        fun find(node: SemanticsNode): SemanticsNode? =
            node.takeIf { n ->
                n.config.getOrNull(SemanticsProperties.Text)?.any { it.text == label } == true &&
                    n.config.getOrNull(SemanticsActions.OnClick) != null
            } ?: node.children.firstNotNullOfOrNull(::find)
        // Walks the activity's views level by level; generateSequence stops when a level has no
        // children, and the first Compose root found is searched for the labelled node.
        val root = generateSequence(listOf(controller.get().window.decorView)) { views ->
            views.flatMap { v -> (v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).map(g::getChildAt) } ?: emptyList() }
                .takeIf { it.isNotEmpty() }
        }.flatten().filterIsInstance<ViewRootForTest>().first()
        // Fails with the label in the message if no text node with a click action exists, so a
        // missing error view is easy to spot.
        checkNotNull(find(root.semanticsOwner.rootSemanticsNode)) { "nothing to click: $label" }
            .config[SemanticsActions.OnClick].action!!.invoke()
        idle()
    }

    @Test
    fun effectsNavigateLifecycleFollowsTheStackAndErrorsRetry() {
        // The log is static, so entries from an earlier run would break the exact list assertions.
        log.clear()
        controller.get().setContent {
            CompositionLocalProvider(
                LocalNavigationController provides navigation,
                LocalNavigationStateReader provides reader,
                LocalDialogController provides DialogControllerImpl(),
                LocalBottomSheetController provides BottomSheetControllerImpl(),
                LocalNotificationController provides NotificationControllerImpl(),
            ) {
                AppNavigationHost(Main(), navigationController = navigation, navigationStateReader = reader)
            }
        }
        idle()
        // Only the first-show hook has run at start; no events and no return.
        assertEquals(listOf("first"), log)

        // A common effect from the view model goes through the navigation controller.
        main!!.onEventSent(Event.Open); idle()
        assertTrue(reader.canPop())
        // The event is logged, the push runs, and Main reports disposed once Other covers it.
        assertEquals(listOf("first", "event Open", "disposed"), log)

        navigation.pop(); idle()
        assertFalse(reader.canPop())
        // Popping Other brings Main back on top, and its returned hook runs instead of first show.
        assertEquals(listOf("first", "event Open", "disposed", "returned"), log)

        // An error with a retry event shows the error view; its retry sends that event.
        main!!.onEventSent(Event.Fail); idle()
        // Clicks the error view's retry button by its visible label.
        clickText("تلاش دوباره")
        // The click sends the Retry stored in the error state back through handleEvents, which
        // logs it.
        assertEquals("event Retry", log.last())
    }
}
