/*
 * Lays out screen content either alone in a full-size box or beside an optional side rail in a
 * row, padding only the content area. showSideRail alone picks the branch, and the caller's
 * modifier goes on the outer layout.
 */
package ir.braranix.app.coreui.designsystem.scaffold

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun ScreenContent(
    modifier: Modifier = Modifier,
    paddingValues: PaddingValues = PaddingValues(),
    showSideRail: Boolean = false,
    sideRail: (@Composable () -> Unit)? = null,
    content: @Composable BoxScope.() -> Unit,
) {
    if (showSideRail) {
        Row(
            modifier = modifier.fillMaxSize(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            if (sideRail != null) {
                sideRail()
            }
            // This 4dp gap stays even when sideRail is null, so the content still shifts right.
            Spacer(modifier = Modifier.width(4.dp))
            // weight(1f) gives this box the width left after the rail and spacer, so the rail
            // itself gets no paddingValues.
            Box(
                modifier = Modifier
                    .fillMaxHeight()
                    .weight(1f)
                    .padding(paddingValues),
            ) {
                content()
            }
        }
    } else {
        // Without a rail, padding comes after fillMaxSize, so the content is inset within the full
        // screen.
        Box(
            modifier = modifier
                .fillMaxSize()
                .padding(paddingValues),
        ) {
            content()
        }
    }
}
