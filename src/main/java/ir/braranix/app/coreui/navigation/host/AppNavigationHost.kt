/*
 * Hosts the app's Voyager navigator: it provides a transition registry to descendants, connects
 * the navigator to the command controller and the state reader, and draws the top screen. When the
 * stack cannot pop, a back handler takes over and applies a double-press-to-exit rule. The time of
 * the last press is kept in remembered state so it survives recomposition.
 */
package ir.braranix.app.coreui.navigation.host

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import cafe.adriel.voyager.core.annotation.InternalVoyagerApi
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.Navigator
import cafe.adriel.voyager.navigator.internal.BackHandler
import ir.braranix.app.coreui.navigation.animation.NavigationTransitionRegistry
import ir.braranix.app.coreui.navigation.controller.NavigationBinder
import ir.braranix.app.coreui.navigation.controller.NavigationController
import ir.braranix.app.coreui.navigation.controller.NavigationStateBinder
import ir.braranix.app.coreui.navigation.controller.NavigationStateReader
import ir.braranix.app.coreui.navigation.local.LocalNavigationTransitionRegistry
import ir.braranix.app.coreui.overlay.notification.LocalNotificationController
import ir.braranix.app.coreui.overlay.notification.NotificationController
import kotlin.time.ComparableTimeMark
import kotlin.time.TimeSource

@OptIn(InternalVoyagerApi::class)
@Composable
fun AppNavigationHost(
    vararg startScreen: Screen,
    navigationController: NavigationController,
    navigationStateReader: NavigationStateReader,
    onExitApp: (() -> Unit)? = null
) {
    // Remembered so that NavigationBinder and every descendant reading
    // LocalNavigationTransitionRegistry share one registry across recompositions.
    val registry = remember { NavigationTransitionRegistry() }

    CompositionLocalProvider(LocalNavigationTransitionRegistry provides registry) {
        Navigator(startScreen.toList()) { navigator ->

            NavigationBinder(
                navigator = navigator,
                controller = navigationController,
                registry = registry
            )

            NavigationStateBinder(
                navigator = navigator,
                reader = navigationStateReader
            )
            val canPop = navigator.canPop
            val snackbarController = LocalNotificationController.current
            val lastBackPressMark = remember { mutableStateOf<ComparableTimeMark?>(null) }

            // Enabled only at the root of the stack; otherwise the press is left to other back
            // handlers.
            BackHandler(
                enabled = !canPop,
                onBack = remember(onExitApp, snackbarController) {
                    {
                        handleBackPress(
                            onExitApp = onExitApp,
                            controller = snackbarController,
                            lastBackPressMark = lastBackPressMark
                        )
                    }
                }
            )

            navigator.lastItem.Content()
        }
    }
}

// A second back press within two seconds exits; otherwise a hint is shown.
private fun handleBackPress(
    onExitApp: (() -> Unit)?,
    controller: NotificationController,
    lastBackPressMark: MutableState<ComparableTimeMark?>
) {
    val now = TimeSource.Monotonic.markNow()
    val previous = lastBackPressMark.currentMark()

    // Presses 1,500 ms apart exit. Presses 2,500 ms apart, or a first press with no mark, store
    // the new mark and show the hint, so the next press is measured from this one. If onExitApp is
    // null, a quick second press does nothing.
    if (previous != null && (now - previous).inWholeMilliseconds < 2_000) {
        onExitApp?.invoke()
    } else {
        lastBackPressMark.setMark(now)
        controller.show(
            "برای خروج دوباره کلید بازگشت را بزنید"
        )
    }

}

private fun MutableState<ComparableTimeMark?>.currentMark(): ComparableTimeMark? = value

private fun MutableState<ComparableTimeMark?>.setMark(mark: ComparableTimeMark) {
    value = mark
}
