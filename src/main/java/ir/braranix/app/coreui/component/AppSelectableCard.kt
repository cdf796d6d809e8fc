/*
 * Draws one option of a single-choice list as a full-width card: a 28dp icon beside a bold title
 * over a description. Selection changes only the looks, that is the background, the border and the
 * icon tint, and the click goes through rememberPopClick; the card keeps no selected state of its
 * own.
 */
package ir.braranix.app.coreui.component

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import ir.braranix.app.coreui.sound.rememberPopClick
import ir.braranix.app.coreui.theme.AppColors

/**
 * One option of a single choice shown as a card; the selected one has an accent border and tint.
 */
@Composable
fun AppSelectableCard(
    title: String,
    description: String,
    icon: ImageVector,
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val shape = MaterialTheme.shapes.large
    // Only the icon takes this tint: accent when selected, secondary text colour when not; the
    // title stays in the main text colour either way.
    val tint = if (selected) AppColors.accent else AppColors.textSecondary
    // clip comes before clickable so the ripple stays inside the shape, and clickable before
    // padding so the whole card, inset included, takes taps. A selected card gets the chip accent
    // fill and a 2dp accent border, an unselected one the surface fill and a 1dp outline.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .clip(shape)
            .background(if (selected) AppColors.Chip.accentBg else AppColors.surface, shape)
            .border(if (selected) 2.dp else 1.dp, if (selected) AppColors.accent else AppColors.outline, shape)
            .clickable(onClick = rememberPopClick(onClick))
            .padding(16.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The icon has no content description; the title and description texts carry the option's
        // meaning.
        Icon(imageVector = icon, contentDescription = null, tint = tint, modifier = Modifier.size(28.dp))
        // weight(1f) gives the texts all width after the icon, and the 4dp spacing separates title
        // from description.
        Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Text(
                text = title,
                style = MaterialTheme.typography.titleSmall,
                fontWeight = FontWeight.Bold,
                color = AppColors.text,
            )
            Text(
                text = description,
                style = MaterialTheme.typography.bodySmall,
                color = AppColors.textSecondary,
            )
        }
    }
}
