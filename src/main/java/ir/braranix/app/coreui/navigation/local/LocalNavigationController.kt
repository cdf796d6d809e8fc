package ir.braranix.app.coreui.navigation.local

import androidx.compose.runtime.staticCompositionLocalOf
import ir.braranix.app.coreui.navigation.controller.NavigationController

/**
 * Navigation controller available to the composable tree.
 */
val LocalNavigationController = staticCompositionLocalOf<NavigationController> {
    // No default exists; reading this without a provider above throws IllegalStateException.
    error("LocalNavigationController is not provided.")
}
