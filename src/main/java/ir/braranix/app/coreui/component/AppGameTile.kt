/*
 * Draws a clickable game tile at a fixed width-to-height ratio, stacking three layers in one Box:
 * a cropped cover image or a centred letter placeholder, an optional pill-shaped status chip at
 * the top-left, and a dark caption strip with the title and subtitle along the bottom. The caller
 * supplies an AppGameTileStatus for the chip's text and colour, or null to hide the chip.
 */
package ir.braranix.app.coreui.component

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import ir.braranix.app.coreui.theme.AppColors
import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.painterResource

/** Game tile: cover image (or a letter placeholder),
 *  overlaid title + subtitle, and an optional status chip. */
@Composable
fun AppGameTile(
    title: String,
    subtitle: String,
    cover: DrawableResource?,
    fallbackLetter: Char,
    status: AppGameTileStatus?,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    aspectRatio: Float = 0.85f,
) {
    // The aspect ratio is appended to the caller's modifier, so height comes from the width the
    // caller allows: a 170dp-wide tile at the default 0.85 is 200dp tall.
    Surface(
        modifier = modifier
            .aspectRatio(aspectRatio)
            .clickable(onClick = onClick),
        shape = MaterialTheme.shapes.medium,
        color = AppColors.surface,
    ) {
        // Box draws children in order, so the chip and caption drawn later always sit on top of
        // the image or placeholder.
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
            if (cover != null) {
                // Crop fills the whole tile and trims overflow, keeping the image's own
                // proportions; the null description leaves the caption text to describe the tile.
                Image(
                    painter = painterResource(cover),
                    contentDescription = null,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop,
                )
            } else {
                // The placeholder fills the same area as a cover would, so tile size does not
                // change when the cover is null.
                Box(
                    modifier = Modifier.fillMaxSize().background(AppColors.surfaceVariant),
                    contentAlignment = Alignment.Center,
                ) {
                    Text(
                        text = fallbackLetter.toString(),
                        color = AppColors.textSecondary,
                        style = MaterialTheme.typography.displaySmall,
                    )
                }
            }

            if (status != null) {
                // Fifty percent corners turn the chip into a pill whatever its text length.
                Surface(
                    modifier = Modifier.padding(8.dp).align(Alignment.TopStart),
                    shape = RoundedCornerShape(percent = 50),
                    color = status.color,
                ) {
                    // The chip text uses the app background colour rather than a colour derived
                    // from status.color.
                    Text(
                        text = status.label,
                        modifier = Modifier.padding(horizontal = 10.dp, vertical = 4.dp),
                        color = AppColors.background,
                        style = MaterialTheme.typography.labelSmall,
                    )
                }
            }

            // The tint is applied before padding, so the 45% black band covers the padded area too
            // and keeps the white text readable over any cover.
            Column(
                modifier = Modifier
                    .align(Alignment.BottomStart)
                    .fillMaxWidth()
                    .background(Color.Black.copy(alpha = 0.45f))
                    .padding(10.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                Text(
                    text = title,
                    color = Color.White,
                    style = MaterialTheme.typography.titleSmall,
                )
                Text(
                    text = subtitle,
                    color = Color.White.copy(alpha = 0.8f),
                    style = MaterialTheme.typography.labelSmall,
                )
            }
        }
    }
}
