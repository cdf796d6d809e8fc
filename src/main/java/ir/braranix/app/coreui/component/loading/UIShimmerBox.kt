/*
 * Shows a standalone shimmer placeholder box with 12 dp rounded corners by default. A minimum size
 * of 1 dp keeps a drawable area even when the caller gives no size.
 */
package ir.braranix.app.coreui.component.loading

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.dp

@Composable
fun UIShimmerBox(
    modifier: Modifier = Modifier,
    visible: Boolean = true,
    shape: Shape = RoundedCornerShape(12.dp),
) {
    Box(
        modifier = modifier
            .sizeIn(minWidth = 1.dp, minHeight = 1.dp)
            .appShimmer(visible = visible, shape = shape)
    )
}
