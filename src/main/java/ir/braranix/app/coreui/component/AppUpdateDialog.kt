/*
 * Shows a modal prompt saying that a game needs a newer app version, listing the game name, the
 * required version and the current version, with an update action and a later action. The caller
 * owns all state: the dialog only renders its three string parameters and forwards clicks, so the
 * caller must stop showing it after onUpdateClick or onDismiss fires. A dismiss request from the
 * window and the secondary text button both go to the same onDismiss, so the caller cannot tell
 * them apart.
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

@Composable
fun AppUpdateDialog(
    gameName: String,
    requiredVersion: String,
    currentVersion: String,
    onUpdateClick: () -> Unit,
    onDismiss: () -> Unit,
) {
    AppDialogWindow(onDismissRequest = onDismiss) {
        AppCard(modifier = Modifier.fillMaxWidth()) {
            // Children are centered horizontally with 12 dp gaps, and the fixed Persian heading
            // and explanation also use TextAlign.Center so their wrapped lines stay centered.
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text(
                    text = "نسخه‌ی جدید لازم داری",
                    style = MaterialTheme.typography.titleMedium,
                    color = AppColors.text,
                    textAlign = TextAlign.Center,
                )
                Text(
                    text = "این بازی با نسخه‌ی فعلی برنامه کار نمی‌کنه، برنامه رو به‌روز کن و دوباره وارد شو.",
                    style = MaterialTheme.typography.bodySmall,
                    color = AppColors.textSecondary,
                    textAlign = TextAlign.Center,
                )
                // This nested card groups the game name and both version strings, which are
                // inserted as given without toPersianDigits, so any ASCII digits in them stay
                // ASCII.
                AppCard(modifier = Modifier.fillMaxWidth()) {
                    Text(
                        text = gameName,
                        style = MaterialTheme.typography.titleSmall,
                        color = AppColors.text,
                    )
                    Text(
                        text = "نیاز به نسخه‌ی $requiredVersion داره",
                        style = MaterialTheme.typography.bodySmall,
                        color = AppColors.textSecondary,
                    )
                    Text(
                        text = "نسخه‌ی شما: $currentVersion",
                        style = MaterialTheme.typography.bodySmall,
                        color = AppColors.textSecondary,
                    )
                }
                // The dialog performs no update itself; this full-width button only calls
                // onUpdateClick.
                AppPrimaryButton(
                    text = "به‌روزرسانی برنامه",
                    modifier = Modifier.fillMaxWidth(),
                    onClick = onUpdateClick,
                )
                AppTextActionButton(
                    text = "بعداً",
                    onClick = onDismiss,
                )
            }
        }
    }
}
