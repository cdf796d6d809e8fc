/*
 * Sets up the app shell: it fixes the layout direction, keeps platform navigation in step with the
 * navigation controller and state reader, and provides all five controllers to the tree. Inside
 * those providers, the caller's content fills the screen and the overlay host is stacked on top of
 * it. The same controller instances go to navigation sync, to the providers and to the overlay
 * host, so every part works on shared state. Default controllers are created with remember, so
 * they last as long as this call stays in the composition.
 */
package ir.braranix.app.coreui.app

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.LayoutDirection

import ir.braranix.app.coreui.navigation.controller.NavigationController
import ir.braranix.app.coreui.navigation.controller.NavigationControllerImpl
import ir.braranix.app.coreui.navigation.controller.NavigationStateReader
import ir.braranix.app.coreui.navigation.controller.NavigationStateReaderImpl
import ir.braranix.app.coreui.overlay.bottomsheet.BottomSheetController
import ir.braranix.app.coreui.overlay.bottomsheet.BottomSheetControllerImpl
import ir.braranix.app.coreui.overlay.dialog.DialogController
import ir.braranix.app.coreui.overlay.dialog.DialogControllerImpl
import ir.braranix.app.coreui.overlay.notification.NotificationController
import ir.braranix.app.coreui.overlay.notification.NotificationControllerImpl

/**
 * Provides shared application shell dependencies and hosts [content] in a full-size box with the
 * app overlays drawn above it.
 *
 * [layoutDirection] defaults to [LayoutDirection.Rtl]. Pass [LayoutDirection.Ltr] explicitly if
 * needed.
 *
 * [navigationController], [navigationStateReader], [dialogController], [bottomSheetController],
 * and [notificationController] default to new remembered instances.
 */
@Composable
fun AppShellProviders(
    layoutDirection: LayoutDirection? = LayoutDirection.Rtl,
    navigationController: NavigationController = remember { NavigationControllerImpl() },
    navigationStateReader: NavigationStateReader = remember { NavigationStateReaderImpl() },
    dialogController: DialogController = remember { DialogControllerImpl() },
    bottomSheetController: BottomSheetController = remember { BottomSheetControllerImpl() },
    notificationController: NotificationController = remember { NotificationControllerImpl() },
    content: @Composable () -> Unit,
) {
    // A null direction keeps whatever direction the surrounding composition already provides,
    // while the default forces right-to-left.
    ProvideLayoutDirection(layoutDirection ?: LocalLayoutDirection.current) {
        PlatformNavigationSync(
            navigationController = navigationController,
            navigationStateReader = navigationStateReader,
        )

        // The dialog, bottom sheet and notification controllers passed here must be the same
        // objects given to AppOverlayHost below, or the providers and the host would work on
        // separate state.
        AppProviders(
            navigationController = navigationController,
            navigationStateReader = navigationStateReader,
            dialogController = dialogController,
            bottomSheetController = bottomSheetController,
            notificationController = notificationController,
        ) {
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.TopStart,
                propagateMinConstraints = false,
            ) {
                content()
                // Box draws its children in the order they are emitted, so placing the host after
                // content draws the overlays above it.
                AppOverlayHost(
                    dialogController = dialogController,
                    bottomSheetController = bottomSheetController,
                    notificationController = notificationController,
                )
            }
        }
    }
}
