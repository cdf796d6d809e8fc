/*
 * Draws one full-width rounded row on the accent fill, holding a weighted message, a pill-shaped
 * update action and a close icon. It keeps no state, so hiding the banner after onDismiss is up to
 * the caller. A single dark color colors the message and the close icon and also fills the update
 * pill, whose label uses the accent color to reverse the banner's scheme.
 */
package ir.braranix.app.coreui.component

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import ir.braranix.app.coreui.generated.resources.Res
import ir.braranix.app.coreui.generated.resources.fi_rr_cross_small
import ir.braranix.app.coreui.theme.AppColors

/**
 * Dismissible "new version available" banner with an update action and a close button.
 */
@Composable
fun AppUpdateBanner(
    versionName: String,
    onUpdateClick: () -> Unit,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // This one value feeds the message, the pill fill and the icon tint, so changing it recolors
    // all three together.
    val accentOnGold = Color(0xFF2B2000) // dark foreground on the accent fill
    // clip comes before background so the accent fill takes the 12dp rounded shape.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(AppColors.accent)
            .padding(start = 12.dp, top = 6.dp, end = 4.dp, bottom = 6.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // weight(1f) gives the message all the width left over by the two controls, so a long
        // versionName wraps here instead of squeezing them.
        Text(
            text = "نسخه‌ی جدید ($versionName) هم‌اکنون موجوده",
            style = MaterialTheme.typography.bodySmall,
            color = accentOnGold,
            modifier = Modifier.weight(1f),
        )
        // clip then background shapes the pill, and clickable comes before padding, so the padded
        // area is part of the touch target.
        Text(
            text = "به‌روزرسانی",
            style = MaterialTheme.typography.labelLarge,
            color = AppColors.accent,
            modifier = Modifier
                .clip(RoundedCornerShape(8.dp))
                .background(accentOnGold)
                .clickable(onClick = onUpdateClick)
                .padding(horizontal = 12.dp, vertical = 6.dp),
        )
        // The 32dp size includes the 6dp padding applied last, so the glyph draws in about 20dp
        // while the whole 32dp square takes clicks.
        AppIcon(
            icon = Res.drawable.fi_rr_cross_small,
            tint = accentOnGold,
            modifier = Modifier
                .size(32.dp)
                .clip(RoundedCornerShape(8.dp))
                .clickable(onClick = onDismiss)
                .padding(6.dp),
        )
    }
}
