/*
 * Draws a back button's fixed label in the app's accent color, and can only be called inside a
 * RowScope.
 */
package ir.braranix.app.features.game.presentation.screen.othello

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import ir.braranix.app.coreui.theme.AppColors

@Composable
internal fun RowScope.BackButtonText() {
    // The color comes from the shared theme object, so changing the theme accent changes this
    // label too.
    Text("بازگشت", color = AppColors.accent)
}
