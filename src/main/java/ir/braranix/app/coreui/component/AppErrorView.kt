/*
 * Shows a load failure as a centred column of an error-coloured message and an optional secondary
 * button whose label is fixed in the code, not passed in.
 */
package ir.braranix.app.coreui.component

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import ir.braranix.app.coreui.theme.AppColors

/**
 * A failed load: the message, and a retry button only when [onRetry] is given.
 */
@Composable
fun AppErrorView(
    message: String,
    onRetry: (() -> Unit)? = null,
    modifier: Modifier = Modifier,
) {
    // spacedBy with CenterVertically puts 16dp between children and centres the group when the
    // caller's modifier gives the column more height; the 24dp padding sits inside that modifier.
    Column(
        modifier = modifier.padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            text = message,
            style = MaterialTheme.typography.bodyMedium,
            color = AppColors.error,
            textAlign = TextAlign.Center,
        )
        // With no onRetry the view shows the message alone.
        if (onRetry != null) {
            AppSecondaryButton(text = "تلاش دوباره", onClick = onRetry)
        }
    }
}
