/*
 * Provides a screen-level navigation rail by passing the modifier and column-scoped content
 * straight to AppNavigationRail, adding no behavior of its own.
 */
package ir.braranix.app.coreui.designsystem.scaffold.navigationrail

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import ir.braranix.app.coreui.component.navigation.AppNavigationRail

@Composable
fun ScreenNavigationRail(
    modifier: Modifier = Modifier,
    content: @Composable ColumnScope.() -> Unit,
) {
    AppNavigationRail(
        modifier = modifier,
        content = content,
    )
}
