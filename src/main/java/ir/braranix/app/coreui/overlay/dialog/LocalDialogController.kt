/*
 * Composition local for DialogController; reading it with no provider throws
 * IllegalStateException.
 */
package ir.braranix.app.coreui.overlay.dialog

import androidx.compose.runtime.staticCompositionLocalOf

val LocalDialogController = staticCompositionLocalOf<DialogController> {
    error("DialogController is not provided")
}
