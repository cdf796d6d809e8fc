/*
 * Shows a centered placeholder for the messages list when there are no conversations: a layered
 * circular badge around a comment icon, then a bold title and a centered secondary explanation.
 * The badge uses AppColors.accent at rising alpha levels, so the halo, disc and outline read as
 * one tinted emblem. The caller's modifier only gains horizontal padding here, so size and
 * placement on screen are left to the caller.
 */
package ir.braranix.app.features.messages.presentation.screen.messagesList

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import ir.braranix.app.coreui.component.AppIcon
import ir.braranix.app.coreui.generated.resources.Res
import ir.braranix.app.coreui.generated.resources.fi_rr_comment
import ir.braranix.app.coreui.theme.AppColors

@Composable
fun MessagesEmptyState(modifier: Modifier = Modifier) {
    Column(
        modifier = modifier.padding(horizontal = 24.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Box children stack in order, so the 132dp halo is drawn first and the 96dp disc sits
        // centered over it, leaving an 18dp ring on each side ((132 - 96) / 2).
        Box(contentAlignment = Alignment.Center) {
            Box(
                modifier = Modifier
                    .size(132.dp)
                    .background(AppColors.accent.copy(alpha = 0.08f), CircleShape),
            )
            // border comes after background, so the 1dp outline is drawn over the fill along the
            // same circle.
            Box(
                modifier = Modifier
                    .size(96.dp)
                    .background(AppColors.accent.copy(alpha = 0.16f), CircleShape)
                    .border(1.dp, AppColors.accent.copy(alpha = 0.35f), CircleShape),
                contentAlignment = Alignment.Center,
            ) {
                AppIcon(
                    icon = Res.drawable.fi_rr_comment,
                    modifier = Modifier.size(44.dp),
                    tint = AppColors.accent,
                )
            }
        }

        Text(
            text = "هنوز گفتگویی نداری",
            color = AppColors.text,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.titleMedium,
        )
        // fillMaxWidth gives the text the full padded width, so TextAlign.Center centers each
        // wrapped line across the column.
        Text(
            text = "از پروفایل هر بازیکن می‌تونی بهش پیام بدی و گفتگوهات اینجا نشون داده می‌شه.",
            modifier = Modifier.fillMaxWidth(),
            color = AppColors.textSecondary,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.bodyMedium,
        )
    }
}
