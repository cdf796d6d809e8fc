/*
 * Top bar is either Default or Collapsed with a Material3 scroll behavior, an experimental type
 * needing this opt-in.
 */
@file:OptIn(ExperimentalMaterial3Api::class)

package ir.braranix.app.coreui.designsystem.scaffold.topbar

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.TopAppBarScrollBehavior

sealed interface TopBarStyle {
    data object Default : TopBarStyle
    data class Collapsed(val scrollBehavior: TopAppBarScrollBehavior) : TopBarStyle
}
