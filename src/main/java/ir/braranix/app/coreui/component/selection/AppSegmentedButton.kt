/*
 * Adapts Material 3 SegmentedButton to the app's parameter order (shape, selection, callback,
 * label) and passes every value through unchanged. The receiver limits calls to a single-choice
 * segmented row's scope. Each caller supplies the segment's own shape, since nothing here derives
 * one.
 */
package ir.braranix.app.coreui.component.selection

import androidx.compose.material3.SegmentedButton
import androidx.compose.material3.SegmentedButtonColors
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.SingleChoiceSegmentedButtonRowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Shape

/**
 * One segment of a single-choice segmented row.
 */
@Composable
fun SingleChoiceSegmentedButtonRowScope.AppSegmentedButton(
    shape: Shape,
    selected: Boolean,
    onSelected: () -> Unit,
    label: @Composable () -> Unit,
    modifier: Modifier = Modifier,
    colors: SegmentedButtonColors = SegmentedButtonDefaults.colors(),
) {
    SegmentedButton(
        selected = selected,
        onClick = onSelected,
        shape = shape,
        modifier = modifier,
        colors = colors,
        label = label,
    )
}
