/*
 * Shows a centred placeholder with a title, a secondary message and one primary button that calls
 * onLoginClick. The caller supplies all text except the button label. Any modifier passed in is
 * applied before the fill and padding.
 */
package ir.braranix.app.features.auth.presentation.component

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import ir.braranix.app.coreui.component.AppPrimaryButton
import ir.braranix.app.coreui.theme.AppColors

@Composable
fun LoginRequiredView(
    title: String,
    message: String,
    onLoginClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The bottom padding is 110 dp against 24 dp on the other sides, so the vertically centred
    // group sits (110 - 24) / 2 = 43 dp above true centre. spacedBy with CenterVertically both
    // puts 12 dp between children and centres the whole stack.
    Column(
        modifier = modifier
            .fillMaxSize()
            .padding(start = 24.dp, top = 24.dp, end = 24.dp, bottom = 110.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            text = title,
            color = AppColors.text,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.titleMedium
        )
        Text(
            text = message,
            color = AppColors.textSecondary,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.bodyMedium
        )
        // The label is a fixed literal, not a parameter. The extra 8 dp top padding adds to the 12
        // dp spacing, which gives 20 dp above the button.
        AppPrimaryButton(
            text = "\u0648\u0631\u0648\u062f / \u062b\u0628\u062a\u200c\u0646\u0627\u0645",
            modifier = Modifier.padding(top = 8.dp),
            onClick = onLoginClick
        )
    }
}
