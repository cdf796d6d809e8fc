/*
 * Draws one list row on AppGlassSurface: an optional leading slot, a weighted text column and an
 * optional trailing slot, 12dp apart inside 14dp by 12dp padding. The click, when present, is
 * wrapped by rememberPopClick and attached to the whole surface rather than to any one slot.
 */
package ir.braranix.app.coreui.component

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import ir.braranix.app.coreui.sound.rememberPopClick
import ir.braranix.app.coreui.theme.AppColors

/**
 * One row of a glass list: optional [leading] slot, [title] over an optional [subtitle], and an
 * optional [trailing] slot. The whole row is clickable only when [onClick] is given.
 */
@Composable
fun AppGlassListRow(
    title: String,
    modifier: Modifier = Modifier,
    subtitle: String? = null,
    leading: (@Composable () -> Unit)? = null,
    trailing: (@Composable () -> Unit)? = null,
    onClick: (() -> Unit)? = null,
) {
    // A null onClick yields a null click, so the row gets no clickable at all: no ripple, no focus
    // and no click semantics.
    val click = onClick?.let { rememberPopClick(it) }
    AppGlassSurface(
        modifier = modifier
            .fillMaxWidth()
            .then(if (click != null) Modifier.clickable(onClick = click) else Modifier),
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 14.dp, vertical = 12.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            leading?.invoke()
            // weight(1f) gives the texts all width the slots leave, so the slots keep their
            // natural size and long text ends in an ellipsis on one line instead of pushing them
            // out.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = title,
                    style = MaterialTheme.typography.bodyLarge,
                    fontWeight = FontWeight.SemiBold,
                    color = AppColors.text,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                // A null subtitle drops the second line, so the row is only as tall as the title
                // and the slots.
                if (subtitle != null) {
                    Text(
                        text = subtitle,
                        style = MaterialTheme.typography.bodySmall,
                        color = AppColors.textSecondary,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
            }
            trailing?.invoke()
        }
    }
}
