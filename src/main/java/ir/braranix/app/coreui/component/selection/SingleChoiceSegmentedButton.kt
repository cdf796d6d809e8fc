/*
 * Renders a full-width Material 3 row of segmented buttons, one per string in options, where a
 * button is selected when its position equals selectedIndex and a tap reports that position
 * through onSelectedIndex, leaving the selection state with the caller.
 */
package ir.braranix.app.coreui.component.selection

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.SingleChoiceSegmentedButtonRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

@Composable
fun SingleChoiceSegmentedButton(
    options: List<String>,
    selectedIndex: Int,
    onSelectedIndex: (Int) -> Unit
){
    SingleChoiceSegmentedButtonRow(modifier = Modifier.fillMaxWidth()) {
        // itemShape(index, options.size) rounds only the outer ends of the row, and each click
        // lambda is remembered per index and callback so it is reused across recompositions; an
        // out-of-range selectedIndex leaves no button selected.
        options.forEachIndexed { index, s ->
            AppSegmentedButton(
                shape =  SegmentedButtonDefaults.itemShape(index, options.size),
                selected = index == selectedIndex,
                onSelected = remember(onSelectedIndex, index) { { onSelectedIndex(index) } },
                label = { Text(s) },
                colors = SegmentedButtonDefaults.colors(
                    activeContentColor = MaterialTheme.colorScheme.primary,
                    activeBorderColor = MaterialTheme.colorScheme.primary
                ),
            )
        }
    }
}
