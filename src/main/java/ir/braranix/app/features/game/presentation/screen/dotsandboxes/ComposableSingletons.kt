/*
 * Defines one shared composable lambda that shows a fixed label text in the theme's accent color.
 */
package ir.braranix.app.features.game.presentation.screen.dotsandboxes

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import ir.braranix.app.coreui.theme.AppColors

/**
 * The RowScope receiver matches the content slot of Material3 buttons, so it can be passed there
 * directly.
 */
internal val backButtonLabel: @Composable RowScope.() -> Unit = {
    Text(
        "بازگشت",
        color = AppColors.accent,
    )
}
