/*
 * Draws a form error as a row: the message in the error colour and small body type, with a text
 * retry action after it when the error state carries one.
 */
package ir.braranix.app.coreui.component

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import ir.braranix.app.coreui.screen.contract.ErrorState
import ir.braranix.app.coreui.screen.contract.UiEvent
import ir.braranix.app.coreui.theme.AppColors

/**
 * An error line inside a form. When the error carries a retry event, a retry action sends it
 * through [onRetry].
 */
@Composable
fun <E : UiEvent> AppInlineError(
    message: ErrorState<E>,
    onRetry: (E) -> Unit,
    modifier: Modifier = Modifier,
) {
    Row(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // weight(1f) lets the message take the width left over by the retry action and wrap inside
        // it.
        Text(
            text = message.message,
            style = MaterialTheme.typography.bodySmall,
            color = AppColors.error,
            modifier = Modifier.weight(1f),
        )
        // The click hands back the very event stored in the error state, so the caller can
        // dispatch it like any other UiEvent.
        message.retryEvent?.let { event ->
            AppTextActionButton(text = "تلاش دوباره", onClick = { onRetry(event) })
        }
    }
}
