/*
 * Stacks the dialog, bottom-sheet and notification hosts in one full-screen layer, with each host
 * driven by the controller handed to it.
 */
package ir.braranix.app.coreui.app

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import ir.braranix.app.coreui.overlay.bottomsheet.BottomSheetController
import ir.braranix.app.coreui.overlay.bottomsheet.BottomSheetHost
import ir.braranix.app.coreui.overlay.dialog.DialogController
import ir.braranix.app.coreui.overlay.dialog.DialogHost
import ir.braranix.app.coreui.overlay.notification.NotificationController
import ir.braranix.app.coreui.overlay.notification.NotificationHost

@Composable
fun AppOverlayHost(
    dialogController: DialogController,
    bottomSheetController: BottomSheetController,
    notificationController: NotificationController
) {
    // Box draws later children over earlier ones, so notifications sit above bottom sheets and
    // sheets sit above dialogs; fillMaxSize lets each host span the screen.
    Box(modifier = Modifier.fillMaxSize()) {
        DialogHost(dialogController)
        BottomSheetHost(bottomSheetController)
        NotificationHost(notificationController)
    }

}
