/*
 * No default: reading this outside ProvideAppWindowState throws an IllegalStateException.
 */
package ir.braranix.app.coreui.app.window

import androidx.compose.runtime.staticCompositionLocalOf

val LocalAppWindowState = staticCompositionLocalOf<AppWindowState> {
    error("LocalAppWindowState was not provided")
}
