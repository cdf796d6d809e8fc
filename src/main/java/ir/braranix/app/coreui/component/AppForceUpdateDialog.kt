/*
 * Shows a blocking update prompt: a dialog window wraps a card whose centered column holds a
 * title, an explanation, a line with both version names, and a full-width update button. The
 * version strings are only placed in text and never compared, so the caller decides when the
 * dialog appears and what the update does.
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
import androidx.compose.ui.window.DialogProperties
import ir.braranix.app.coreui.overlay.dialog.AppDialogWindow
import ir.braranix.app.coreui.theme.AppColors

/**
 * onUpdateClick goes straight to the button, so tapping it does not close the dialog; it stays
 * until the caller stops composing it.
 */
@Composable
fun AppForceUpdateDialog(
    latestVersionName: String,
    currentVersionName: String,
    onUpdateClick: () -> Unit,
) {
    // The dialog cannot be dismissed; the only way out is updating.
    AppDialogWindow(
        onDismissRequest = {},
        properties = DialogProperties(
            dismissOnBackPress = false,
            dismissOnClickOutside = false,
        ),
    ) {
        AppCard(modifier = Modifier.fillMaxWidth()) {
            // Alignment centers each child, while TextAlign.Center on each Text also centers
            // wrapped lines; 12.dp separates all four children.
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text(
                    text = "برنامه باید به‌روز بشه",
                    color = AppColors.text,
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.titleMedium,
                )

                Text(
                    text = "این نسخه از تیله دیگه پشتیبانی نمی‌شه. برای ادامه، برنامه رو به‌روزرسانی کن.",
                    color = AppColors.textSecondary,
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.bodySmall,
                )

                // The installed version comes first, then the latest one, separated by a middle
                // dot padded with two spaces.
                Text(
                    text = "نسخه‌ی شما: $currentVersionName  ·  نسخه‌ی جدید: $latestVersionName",
                    color = AppColors.textSecondary,
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.bodySmall,
                )

                AppPrimaryButton(
                    text = "به‌روزرسانی برنامه",
                    modifier = Modifier.fillMaxWidth(),
                    onClick = onUpdateClick,
                )
            }
        }
    }
}
