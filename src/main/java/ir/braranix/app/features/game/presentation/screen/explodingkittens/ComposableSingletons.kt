/*
 * Holds reusable button-label lambdas. Each draws one Persian Text in a theme color from
 * AppColors. Because they are object-level values, each lambda is created once and the same
 * instance is shared by every caller.
 */
package ir.braranix.app.features.game.presentation.screen.explodingkittens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

import ir.braranix.app.coreui.theme.AppColors

internal object ComposableSingletons {
    val backButtonLabel: @Composable RowScope.() -> Unit = {
        Text("بازگشت", color = AppColors.accent)
    }

    /**
     * Smaller 12 sp text in the secondary color; the back label uses the accent color instead.
     */
    val skipButtonLabel: @Composable RowScope.() -> Unit = {
        Text("بگذرد", color = AppColors.textSecondary, fontSize = 12.sp)
    }

    val cancelButtonLabel: @Composable RowScope.() -> Unit = {
        Text("انصراف", color = AppColors.textSecondary)
    }

}
