/*
 * Wraps caller content in a large-shaped surface with the app's surface color and fixed inner
 * padding, so every card looks the same.
 */
package ir.braranix.app.coreui.component

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import ir.braranix.app.coreui.theme.AppColors

@Composable
fun AppCard(
    modifier: Modifier = Modifier,
    content: @Composable ColumnScope.() -> Unit,
) {
    Surface(
        modifier = modifier,
        shape = MaterialTheme.shapes.large,
        color = AppColors.surface,
    ) {
        // Padding is inside the surface, so the caller's modifier sizes the card while content
        // sits 20dp from its edges.
        Column(
            modifier = Modifier.padding(20.dp),
            content = content,
        )
    }
}
