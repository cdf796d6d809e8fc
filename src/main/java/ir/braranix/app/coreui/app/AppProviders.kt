/*
 * Wraps app content in the window-state provider, then exposes the navigation controller, the
 * navigation state reader and the three overlay controllers as composition locals. Any composable
 * inside content can then read them through the matching Local object instead of taking them as
 * parameters.
 */
package ir.braranix.app.coreui.app

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider

import ir.braranix.app.coreui.app.window.ProvideAppWindowState
import ir.braranix.app.coreui.navigation.controller.NavigationController
import ir.braranix.app.coreui.navigation.controller.NavigationStateReader
import ir.braranix.app.coreui.navigation.local.LocalNavigationController
import ir.braranix.app.coreui.navigation.local.LocalNavigationStateReader
import ir.braranix.app.coreui.overlay.bottomsheet.BottomSheetController
import ir.braranix.app.coreui.overlay.bottomsheet.LocalBottomSheetController
import ir.braranix.app.coreui.overlay.dialog.DialogController
import ir.braranix.app.coreui.overlay.dialog.LocalDialogController
import ir.braranix.app.coreui.overlay.notification.LocalNotificationController
import ir.braranix.app.coreui.overlay.notification.NotificationController

@Composable
fun AppProviders(
    navigationController: NavigationController,
    navigationStateReader: NavigationStateReader,
    dialogController: DialogController,
    bottomSheetController: BottomSheetController,
    notificationController: NotificationController,
    content: @Composable () -> Unit
) {
    // ProvideAppWindowState is outermost, so content sees the window state alongside every
    // controller provided below.
    ProvideAppWindowState {
        // The order of the provides pairs does not matter, and a nested CompositionLocalProvider
        // further down can override any of them for its own subtree.
        CompositionLocalProvider(
            LocalNavigationController provides navigationController,
            LocalDialogController provides dialogController,
            LocalNavigationStateReader provides navigationStateReader,
            LocalBottomSheetController provides bottomSheetController,
            LocalNotificationController provides notificationController,
            content = content
        )
    }
}
