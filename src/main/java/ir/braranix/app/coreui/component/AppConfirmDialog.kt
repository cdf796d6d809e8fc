/*
 * Builds the app's two message dialogs on AppDialogWindow, each a full-width AppCard holding a
 * centred column of title, message and buttons spaced 12dp apart. Both use the private
 * AppDialogTexts for the two texts, so their typography stays alike. Neither keeps any shown or
 * hidden state of its own.
 */
package ir.braranix.app.coreui.component

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import ir.braranix.app.coreui.overlay.dialog.AppDialogWindow
import ir.braranix.app.coreui.theme.AppColors

/**
 * Two-button question dialog. [onConfirm] and [onDismiss] belong to the two buttons; closing the
 * window (back press, outside tap) calls [onDismissRequest], which is [onDismiss] unless given.
 * The dialog never hides itself: the caller stops composing it.
 */
@Composable
fun AppConfirmDialog(
    title: String,
    message: String,
    confirmText: String,
    dismissText: String,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
    onDismissRequest: () -> Unit = onDismiss,
) {
    // The window gets onDismissRequest, not onDismiss, so a caller can treat a back press or
    // outside tap differently from the dismiss button.
    AppDialogWindow(onDismissRequest = onDismissRequest) {
        AppCard(modifier = Modifier.fillMaxWidth()) {
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                AppDialogTexts(title, message)
                // The confirm action is the primary button, placed above the secondary dismiss
                // button; both span the card's width.
                AppPrimaryButton(
                    text = confirmText,
                    modifier = Modifier.fillMaxWidth(),
                    onClick = onConfirm,
                )
                AppSecondaryButton(
                    text = dismissText,
                    modifier = Modifier.fillMaxWidth(),
                    onClick = onDismiss,
                )
            }
        }
    }
}

/**
 * One-button message dialog; the button and closing the window both call [onDismiss].
 */
@Composable
fun AppInfoDialog(
    title: String,
    message: String,
    dismissLabel: String,
    onDismiss: () -> Unit,
) {
    // Window and button share onDismiss here, so a caller cannot tell a button press from a back
    // press or outside tap.
    AppDialogWindow(onDismissRequest = onDismiss) {
        AppCard(modifier = Modifier.fillMaxWidth()) {
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                AppDialogTexts(title, message)
                AppPrimaryButton(
                    text = dismissLabel,
                    modifier = Modifier.fillMaxWidth(),
                    onClick = onDismiss,
                )
            }
        }
    }
}

/**
 * Emits two Texts straight into the caller's Column, which spaces them: the title in titleMedium
 * and the main text colour, the message in bodyMedium and the secondary colour, both centred.
 */
@Composable
private fun AppDialogTexts(title: String, message: String) {
    Text(
        text = title,
        style = MaterialTheme.typography.titleMedium,
        color = AppColors.text,
        textAlign = TextAlign.Center,
    )
    Text(
        text = message,
        style = MaterialTheme.typography.bodyMedium,
        color = AppColors.textSecondary,
        textAlign = TextAlign.Center,
    )
}
