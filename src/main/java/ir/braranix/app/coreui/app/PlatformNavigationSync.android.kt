package ir.braranix.app.coreui.app

import androidx.compose.runtime.Composable
import ir.braranix.app.coreui.navigation.controller.NavigationController
import ir.braranix.app.coreui.navigation.controller.NavigationStateReader

/**
 * Android actual of this composable; it emits no UI and reads neither argument.
 */
@Composable
actual fun PlatformNavigationSync(
    navigationController: NavigationController,
    navigationStateReader: NavigationStateReader,
) {
}
