package ir.braranix.app.coreui.screen.base

import ir.braranix.app.coreui.navigation.controller.NavigationController
import ir.braranix.app.coreui.navigation.controller.NavigationStateReader
import ir.braranix.app.coreui.overlay.bottomsheet.BottomSheetController
import ir.braranix.app.coreui.overlay.dialog.DialogController
import ir.braranix.app.coreui.overlay.notification.NotificationController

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
