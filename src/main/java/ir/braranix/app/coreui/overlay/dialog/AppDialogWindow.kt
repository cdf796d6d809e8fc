/*
 * A direct pass-through to Compose's Dialog. The window adds no background, shape or padding, so
 * content must draw its own card. The dialog stays shown for as long as this composable remains in
 * composition.
 */
package ir.braranix.app.coreui.overlay.dialog

import androidx.compose.runtime.Composable
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

/**
 * The app's dialog window: a platform dialog over the current screen. The caller draws the card
 * inside; back press and outside taps call [onDismissRequest] unless [properties] turn them off.
 */
@Composable
fun AppDialogWindow(
    onDismissRequest: () -> Unit,
    properties: DialogProperties = DialogProperties(),
    content: @Composable () -> Unit,
) {
    Dialog(
        onDismissRequest = onDismissRequest,
        properties = properties,
        content = content,
    )
}
