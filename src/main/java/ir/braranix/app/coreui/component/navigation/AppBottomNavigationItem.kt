/*
 * Describes one bottom navigation entry: its label, an enabled flag and its icon.
 */
package ir.braranix.app.coreui.component.navigation

import androidx.compose.runtime.Composable

data class AppBottomNavigationItem(
    val title: String,
    val enabled: Boolean = true,
    val icon: @Composable () -> Unit,
)
