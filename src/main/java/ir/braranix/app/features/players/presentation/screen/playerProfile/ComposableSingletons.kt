/*
 * Keeps the player profile screen's icon, label and snackbar lambdas as fields of one object, so
 * each is built once and reused as slot content.
 */
package ir.braranix.app.features.players.presentation.screen.playerProfile

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Block
import androidx.compose.material.icons.filled.Flag
import androidx.compose.material3.Icon
import androidx.compose.material3.Snackbar
import androidx.compose.material3.SnackbarData
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import ir.braranix.app.coreui.theme.AppColors

// Shared composable content used by the player profile screen.
internal object ComposableSingletons {
    /**
     * A null contentDescription leaves the icon unlabeled for accessibility, so only the error
     * tint carries its meaning.
     */
    internal val blockIcon: @Composable () -> Unit = { Icon(Icons.Default.Block, contentDescription = null, tint = AppColors.error) }
    internal val reportPlayerText: @Composable () -> Unit = { Text(text = "گزارش بازیکن") }
    internal val flagIcon: @Composable () -> Unit = { Icon(Icons.Default.Flag, contentDescription = null, tint = AppColors.textSecondary) }
    /**
     * Shows only the message from the host's SnackbarData; any action label in that data is not
     * drawn.
     */
    internal val snackbar: @Composable (SnackbarData) -> Unit = {
            data ->
        Snackbar(containerColor = AppColors.surfaceVariant, contentColor = AppColors.text) {
            Text(data.visuals.message)
        }
    }
}
