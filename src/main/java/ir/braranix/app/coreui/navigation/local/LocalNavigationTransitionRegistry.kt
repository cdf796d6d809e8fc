/*
 * Exposes a NavigationTransitionRegistry to composables; reading it with no provider above in the
 * tree throws IllegalStateException.
 */
package ir.braranix.app.coreui.navigation.local

import androidx.compose.runtime.staticCompositionLocalOf
import ir.braranix.app.coreui.navigation.animation.NavigationTransitionRegistry

val LocalNavigationTransitionRegistry =
    staticCompositionLocalOf<NavigationTransitionRegistry> {
        error("NavigationTransitionRegistry not provided")
    }
