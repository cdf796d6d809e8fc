/*
 * Supplies one reusable lobby snackbar composable that shows the message in a snackbar colored
 * with the app's surface-variant and text colors.
 */
package ir.braranix.app.features.rooms.presentation.screen.lobby

import androidx.compose.material3.Snackbar
import androidx.compose.material3.SnackbarData
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import ir.braranix.app.coreui.theme.AppColors

/**
 * Because this is an object property, the lambda is created once and shared by every caller
 * instead of being rebuilt on each composition.
 */
object ComposableSingletonsLobbyScreenKt {
    /** Snackbar content for the lobby, colored with [AppColors]. */
    @Suppress("UNCHECKED_CAST")
    internal val snackbarContent: @Composable (SnackbarData) -> Unit = composableLambdaInstance(
        key = -1608788621,
        tracked = false,
        block = @Composable { data: SnackbarData ->
            Snackbar(
                containerColor = AppColors.surfaceVariant,
                contentColor = AppColors.text,
            ) {
                // Only the message is rendered; any action label or dismiss option in the visuals
                // is ignored.
                Text(text = data.visuals.message)
            }
        },
    ) as @Composable (SnackbarData) -> Unit
}
