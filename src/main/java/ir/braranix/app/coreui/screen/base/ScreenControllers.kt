/*
 * Bundles the five controllers a screen uses into one value and adds short navigation helpers over
 * it. rememberScreenControllers caches the bundle in composition, and the helpers forward to
 * navigation. emitLocalSuspend sends a CommonEffect through CommonEffectHandler, the same path a
 * view model's common effects take.
 */
package ir.braranix.app.coreui.screen.base

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import cafe.adriel.voyager.core.screen.Screen

import ir.braranix.app.coreui.navigation.controller.NavigationController
import ir.braranix.app.coreui.navigation.controller.NavigationStateReader
import ir.braranix.app.coreui.overlay.bottomsheet.BottomSheetController
import ir.braranix.app.coreui.overlay.dialog.DialogController
import ir.braranix.app.coreui.overlay.notification.NotificationController
import ir.braranix.app.coreui.screen.contract.CommonEffect

/**
 * کالکشن همه Controllers که در Content دسترس هستند
 */
data class ScreenControllers(
    val navigation: NavigationController,
    val navigationStateReader: NavigationStateReader,
    val dialog: DialogController,
    val bottomSheet: BottomSheetController,
    val notification: NotificationController
)

/**
 * The bundle is rebuilt only when one of the five controllers changes by equality. Otherwise the
 * same instance is returned across recompositions.
 */
@Composable
fun rememberScreenControllers(
    navigationController: NavigationController,
    dialogController: DialogController,
    bottomSheetController: BottomSheetController,
    notificationController: NotificationController,
    navigationStateReader: NavigationStateReader,
): ScreenControllers = remember(
    navigationController,
    dialogController,
    bottomSheetController,
    notificationController,
    navigationStateReader
) {
    /**
     * Named arguments matter here because the parameter order differs from the constructor order,
     * where navigationStateReader comes second.
     */
    ScreenControllers(
        navigation = navigationController,
        navigationStateReader = navigationStateReader, // معرفی نگهدارنده استیت نویگیشن
        dialog = dialogController,
        bottomSheet = bottomSheetController,
        notification = notificationController,
    )
}

/**
 * Each of these helpers returns whatever the matching NavigationController call returns.
 */
fun ScreenControllers.showScreen(screen: Screen) = navigation.push(screen)

fun ScreenControllers.replaceScreen(screen: Screen) = navigation.replace(screen)

fun ScreenControllers.popScreen() = navigation.pop()

/**
 * Applies a common effect raised by the screen itself (not by its view model) the same way the
 * view model's common effects are applied.
 */
suspend fun ScreenControllers.emitLocalSuspend(effect: CommonEffect) {
    // The Boolean result of handle is dropped, so callers cannot see whether the effect was
    // handled.
    CommonEffectHandler.handle(effect, this)
}
