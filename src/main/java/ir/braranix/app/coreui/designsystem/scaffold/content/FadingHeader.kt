/*
 * Draws a header column that fades and slides up according to the content offset a top app bar
 * scroll behavior reports. Its measured height, stored by onSizeChanged in a float state, is read
 * by a graphics-layer lambda along with the offset, so scrolling only updates the layer.
 */
@file:OptIn(ExperimentalMaterial3Api::class)

package ir.braranix.app.coreui.designsystem.scaffold.content

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.TopAppBarScrollBehavior
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.onSizeChanged
import kotlin.math.abs
import kotlin.math.min

@Composable
fun FadingHeader(
    modifier: Modifier = Modifier,
    scrollBehavior: TopAppBarScrollBehavior? = null,
    content: @Composable ColumnScope.() -> Unit
) {
    // Stays 0 until the first measurement; the header is fully opaque while it is 0, which also
    // avoids dividing by zero.
    val headerHeight = remember { mutableFloatStateOf(0f) }
    // Rebuilt only when a different scrollBehavior is passed; with null the offset is 0, so the
    // header never moves or fades.
    val graphicsLayerBlock = remember<GraphicsLayerScope.() -> Unit>(scrollBehavior) {
        {
            // With a 200px header, an offset of -50 gives alpha 1 - 50/200 = 0.75, and -250 clamps
            // to 0.
            val offset = scrollBehavior?.state?.contentOffset ?: 0f
            // Fade out as the scrolled distance approaches the measured header height
            alpha = if (headerHeight.floatValue <= 0f) {
                1f
            } else {
                (1f - abs(offset) / headerHeight.floatValue).coerceIn(0f, 1f)
            }
            // Only negative offsets move the header; a positive offset leaves it in place.
            translationY = min(0f, offset)
        }
    }

    Column(
        modifier = modifier
            .onSizeChanged { headerHeight.floatValue = it.height.toFloat() }
            .graphicsLayer(graphicsLayerBlock),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) { content() }
}
