/*
 * Draws an indeterminate spinner in the accent colour, centred in whatever size the caller's
 * modifier gives the Box; without a size the Box just wraps the spinner.
 */
package ir.braranix.app.coreui.component

import androidx.compose.foundation.layout.Box
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import ir.braranix.app.coreui.theme.AppColors

/**
 * A spinner centred in the space the modifier gives it.
 */
@Composable
fun AppLoadingView(modifier: Modifier = Modifier) {
    Box(modifier = modifier, contentAlignment = Alignment.Center) {
        CircularProgressIndicator(color = AppColors.accent)
    }
}
