/*
 * Draws a pill-shaped label whose colors come from its variant, with an optional leading dot. Two
 * private extension functions map each variant to a background and a foreground color. The
 * foreground colors both the dot and the text, so the two always match.
 */
package ir.braranix.app.coreui.component

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import ir.braranix.app.coreui.theme.AppColors

/**
 * The exhaustive when fails to compile if a new variant is added without choosing a chip
 * background for it.
 */
private fun AppChipVariant.background(): Color = when (this) {
    AppChipVariant.Neutral -> AppColors.Chip.neutralBg
    AppChipVariant.Accent -> AppColors.Chip.accentBg
    AppChipVariant.Warning -> AppColors.Chip.warningBg
    AppChipVariant.Success -> AppColors.Chip.successBg
    AppChipVariant.Error -> AppColors.Chip.errorBg
}

private fun AppChipVariant.foreground(): Color = when (this) {
    AppChipVariant.Neutral -> AppColors.Chip.neutralFg
    AppChipVariant.Accent -> AppColors.Chip.accentFg
    AppChipVariant.Warning -> AppColors.Chip.warningFg
    AppChipVariant.Success -> AppColors.Chip.successFg
    AppChipVariant.Error -> AppColors.Chip.errorFg
}

@Composable
fun AppChip(
    text: String,
    modifier: Modifier = Modifier,
    variant: AppChipVariant = AppChipVariant.Neutral,
    leadingDot: Boolean = false,
) {
    // RoundedCornerShape(50) rounds each corner by half the shorter side, giving fully round ends.
    // Background comes before padding, so the 10dp and 4dp insets stay inside the colored pill.
    Row(
        modifier = modifier
            .background(variant.background(), RoundedCornerShape(50))
            .padding(
                horizontal = 10.dp,
                vertical = 4.dp,
            ),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The dot and its 6dp spacer are added or left out together, so without the dot the text
        // starts right at the padding.
        if (leadingDot) {
            Box(
                modifier = Modifier
                    .size(6.dp)
                    .background(variant.foreground(), CircleShape),
            )
            Spacer(Modifier.width(6.dp))
        }
        Text(
            text = text,
            color = variant.foreground(),
            style = MaterialTheme.typography.labelSmall,
        )
    }
}
