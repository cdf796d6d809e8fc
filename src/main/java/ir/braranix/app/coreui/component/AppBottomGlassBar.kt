/*
 * Draws a full-width rounded row of bar actions, glass in the Bar style when a backdrop is
 * provided and the surface colour otherwise, with its children centred vertically and 12dp apart.
 */
package ir.braranix.app.coreui.component

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import ir.braranix.app.coreui.designsystem.glass.AppGlassStyle
import ir.braranix.app.coreui.theme.AppColors

/**
 * The action bar of an [AppGlassBottomBarLayout]: a glass row over the content below it.
 */
@Composable
fun AppBottomGlassBar(
    modifier: Modifier = Modifier,
    content: @Composable RowScope.() -> Unit,
) {
    val shape = MaterialTheme.shapes.extraLarge
    // clip comes first so the glass and the children stay inside the extraLarge shape; padding
    // comes last, so the 12dp inset sits inside the fill rather than outside it.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .clip(shape)
            .appGlassOrSurface(shape, AppColors.surface, AppGlassStyle.Bar)
            .padding(12.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
        content = content,
    )
}
