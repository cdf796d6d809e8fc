/*
 * Spacer helpers: a fixed square gap in dp, 16 by default, and weighted fillers that push siblings
 * apart in a Column or Row.
 */
package ir.braranix.app.coreui.component

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun UISpacer(
    size: Int = 16
) {
    Spacer(Modifier.size(size.dp))
}

@Composable
fun ColumnScope.UISpacerWeight() {
    // A weight of 1f splits free space evenly with other weight-1f children.
    Spacer(Modifier.weight(1f))
}

@Composable
fun RowScope.UISpacerWeight() {
    Spacer(Modifier.weight(1f))
}
