package ir.braranix.app.features.players.presentation.screen.blockedUsers

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Block
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import ir.braranix.app.coreui.component.AppIconPillButton
import ir.braranix.app.coreui.generated.resources.Res
import ir.braranix.app.coreui.generated.resources.fi_rr_arrow_right
import ir.braranix.app.coreui.theme.AppColors

@Composable
private fun BlockedUsersHeader(
    count: Int,
    onBackClick: () -> Unit,
) {
    Column {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            AppIconPillButton(resource = Res.drawable.fi_rr_arrow_right, onClick = onBackClick)
            // weight(1f) takes all the space left over, so SpaceBetween has nothing to distribute.
            Text(
                text = "کاربران مسدود",
                modifier = Modifier.weight(1f),
                color = AppColors.text,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.titleMedium,
            )
            // Reserves trailing space opposite the back button so the weighted title sits centered
            // in the row. This only holds while 40.dp roughly matches the button's width.
            Spacer(modifier = Modifier.width(40.dp))
        }
        Text(
            text = "$count نفر",
            modifier = Modifier.fillMaxWidth(),
            color = AppColors.textSecondary,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.bodySmall,
        )
    }
}

@Composable
private fun BlockedUsersEmptyState(modifier: Modifier = Modifier) {
    // Vertical centering only takes effect when the caller's modifier gives the column a height.
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Padding is applied after size, so it eats into the 56.dp box. The icon draws in a 56×40
        // area, with the 16.dp gap below it counted inside the 56. It has no content description,
        // so it is treated as decorative.
        Icon(
            imageVector = Icons.Default.Block,
            contentDescription = null,
            modifier = Modifier.size(56.dp).padding(bottom = 16.dp),
            tint = AppColors.textSecondary,
        )
        Text(
            text = "کسی را مسدود نکرده‌ای",
            color = AppColors.text,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.titleMedium,
        )
        Text(
            text = "اگر کسی اذیتت کرد، از پروفایلش می‌توانی مسدودش کنی.",
            modifier = Modifier.fillMaxWidth().padding(start = 24.dp, top = 8.dp, end = 24.dp),
            color = AppColors.textSecondary,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.bodySmall,
        )
    }
}
