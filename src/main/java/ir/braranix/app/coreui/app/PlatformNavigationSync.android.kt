package ir.braranix.app.coreui.app

import androidx.compose.runtime.Composable
import ir.braranix.app.coreui.navigation.controller.NavigationController
import ir.braranix.app.coreui.navigation.controller.NavigationStateReader

/**
 * On Android this composable emits no UI and reads neither argument.
 */
@Composable
fun PlatformNavigationSync(
    navigationController: NavigationController,
    navigationStateReader: NavigationStateReader,
) {
}
