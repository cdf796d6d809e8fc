/*
 * Shorter read of the AppWindowState held in LocalAppWindowState.
 */
package ir.braranix.app.coreui.app.window

import androidx.compose.runtime.Composable

object AppWindow {
    val current: AppWindowState
        @Composable
        get() = LocalAppWindowState.current
}
