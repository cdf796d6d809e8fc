/*
 * Holds composable lambdas as single shared values, so home-screen code passes the same button
 * content and empty slot on every recomposition instead of building new lambdas.
 */
package ir.braranix.app.features.home.presentation.screen.home

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal object ComposableSingletonsHomeScreenKt {
    val publicRoomsButtonContent: @Composable RowScope.() -> Unit = {
        Text(
            text = "اتاق\u200cهای عمومی",
            modifier = Modifier.padding(horizontal = 8.dp),
            style = MaterialTheme.typography.titleSmall
        )
    }

    // Intentionally draws nothing.
    val emptyContent: @Composable () -> Unit = {
    }

    /**
     * Unlike the label above, this one uses Text defaults with no padding or style.
     */
    val cancelButtonContent: @Composable RowScope.() -> Unit = {
        Text(
            text = "انصراف"
        )
    }
}
