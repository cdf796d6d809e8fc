package ir.braranix.app.coreui.screen.base

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import cafe.adriel.voyager.core.screen.Screen

import ir.braranix.app.coreui.navigation.controller.NavigationController
import ir.braranix.app.coreui.navigation.controller.NavigationStateReader
import ir.braranix.app.coreui.overlay.bottomsheet.BottomSheetController
import ir.braranix.app.coreui.overlay.dialog.DialogController
import ir.braranix.app.coreui.overlay.notification.NotificationController

/**
 * Keyed on all five controllers, so the same ScreenControllers instance survives recomposition and
 * is rebuilt only when one of them changes.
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
    ScreenControllers(
        navigation = navigationController,
        navigationState = navigationStateReader, // معرفی نگهدارنده استیت نویگیشن
        dialog = dialogController,
        bottomSheet = bottomSheetController,
        notification = notificationController,
    )
}

/**
 * These helpers only forward to navigation; any stack rules belong to NavigationController.
 */
fun ScreenControllers.showScreen(screen: cafe.adriel.voyager.core.screen.Screen) = navigation.push(screen)

fun ScreenControllers.replaceScreen(screen: cafe.adriel.voyager.core.screen.Screen) = navigation.replace(screen)

fun ScreenControllers.popScreen() = navigation.pop()
