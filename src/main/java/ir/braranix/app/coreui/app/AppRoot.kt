/*
 * Builds the app's top-level Compose tree. It sets the layout direction, wraps the content in
 * providers and a glass background host, and stacks the navigation host under an overlay host. One
 * set of navigation, dialog, bottom-sheet and notification controllers is passed down, so every
 * layer works on the same instances.
 */
package ir.braranix.app.coreui.app

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.LayoutDirection

import cafe.adriel.voyager.core.screen.Screen

import ir.braranix.app.coreui.designsystem.glass.AppGlassBackgroundHost
import ir.braranix.app.coreui.navigation.controller.NavigationController
import ir.braranix.app.coreui.navigation.controller.NavigationControllerImpl
import ir.braranix.app.coreui.navigation.controller.NavigationStateReader
import ir.braranix.app.coreui.navigation.controller.NavigationStateReaderImpl
import ir.braranix.app.coreui.navigation.host.AppNavigationHost
import ir.braranix.app.coreui.overlay.bottomsheet.BottomSheetController
import ir.braranix.app.coreui.overlay.bottomsheet.BottomSheetControllerImpl
import ir.braranix.app.coreui.overlay.dialog.DialogController
import ir.braranix.app.coreui.overlay.dialog.DialogControllerImpl
import ir.braranix.app.coreui.overlay.notification.NotificationController
import ir.braranix.app.coreui.overlay.notification.NotificationControllerImpl

/**
 * Each controller defaults to an instance held by remember, so it is created once when AppRoot
 * enters composition and kept across recompositions. Callers can pass their own instances to share
 * or observe them. The start screens are forwarded unchanged to the navigation host, and the
 * layout direction defaults to right-to-left.
 */
@Composable
fun AppRoot(
    vararg startScreen: Screen,
    layoutDirection: LayoutDirection = LayoutDirection.Rtl,
    navigationController: NavigationController = remember { NavigationControllerImpl() },
    navigationStateReader: NavigationStateReader = remember { NavigationStateReaderImpl() },
    dialogController: DialogController = remember { DialogControllerImpl() },
    bottomSheetController: BottomSheetController = remember { BottomSheetControllerImpl() },
    notificationController: NotificationController = remember { NotificationControllerImpl() },
    onExitApp: (() -> Unit)? = null,
) {
    ProvideLayoutDirection(layoutDirection = layoutDirection) {
        // Receives the same controller and reader instances that AppProviders and
        // AppNavigationHost get, so all three act on one navigation state.
        PlatformNavigationSync(
            navigationController = navigationController,
            navigationStateReader = navigationStateReader,
        )
        AppProviders(
            navigationController = navigationController,
            navigationStateReader = navigationStateReader,
            dialogController = dialogController,
            bottomSheetController = bottomSheetController,
            notificationController = notificationController,
        ) {
            // The background slot is an empty full-size Box, so this host draws no background
            // content of its own here.
            AppGlassBackgroundHost(
                enabled = true,
                background = {
                    Box(modifier = Modifier.fillMaxSize())
                },
            ) {
                Box(
                    modifier = Modifier.fillMaxSize(),
                ) {
                    AppNavigationHost(
                        startScreen = *startScreen,
                        navigationController = navigationController,
                        navigationStateReader = navigationStateReader,
                        onExitApp = onExitApp,
                    )
                    // It comes after the navigation host inside the Box, so the overlays are drawn
                    // above the current screen.
                    AppOverlayHost(
                        dialogController = dialogController,
                        bottomSheetController = bottomSheetController,
                        notificationController = notificationController,
                    )
                }
            }
        }
    }
}
