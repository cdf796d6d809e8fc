/*
 * Holds one navigation rail item's selection flag, click handler, icon slot and optional label
 * slot.
 */
package ir.braranix.app.coreui.designsystem.scaffold.navigationrail

import androidx.compose.runtime.Composable

data class NavigationRailItemUiState(
    val selected: Boolean,
    val onClick: () -> Unit,
    val icon: @Composable () -> Unit,
    val label: (@Composable () -> Unit)? = null,
)
