/*
 * Exposes a NavigationStateReader to composables; reading it with no provider above throws
 * IllegalStateException.
 */
package ir.braranix.app.coreui.navigation.local

import androidx.compose.runtime.staticCompositionLocalOf
import ir.braranix.app.coreui.navigation.controller.NavigationStateReader

val LocalNavigationStateReader = staticCompositionLocalOf<NavigationStateReader> {
    error("LocalNavigationStateReader not provided")
}
