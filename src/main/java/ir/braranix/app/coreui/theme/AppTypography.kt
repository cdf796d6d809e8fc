/*
 * Each getter reads MaterialTheme.typography when called, so the values follow the nearest
 * MaterialTheme. ReadOnlyComposable lets the compiler skip creating a group for each read.
 */
package ir.braranix.app.coreui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.ui.text.TextStyle

/** The text styles [AppTheme] installs, read from the current MaterialTheme. */
object AppTypography {
    val titleMedium: TextStyle
        @Composable @ReadOnlyComposable get() = MaterialTheme.typography.titleMedium

    val bodyMedium: TextStyle
        @Composable @ReadOnlyComposable get() = MaterialTheme.typography.bodyMedium
}
