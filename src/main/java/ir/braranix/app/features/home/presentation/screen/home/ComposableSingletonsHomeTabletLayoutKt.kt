/*
 * Keeps one shared close-icon lambda for the tablet home layout, drawing the Material Close icon
 * tinted with the app's secondary text color, with a content description for accessibility
 * services.
 */
package ir.braranix.app.features.home.presentation.screen.home

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import ir.braranix.app.coreui.theme.AppColors

internal object ComposableSingletonsHomeTabletLayoutKt {
    val closeIconContent: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Close,
            contentDescription = "بستن",
            tint = AppColors.textSecondary
        )
    }
}
