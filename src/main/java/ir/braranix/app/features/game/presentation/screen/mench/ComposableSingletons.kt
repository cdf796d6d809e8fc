/*
 * Holds a shared lambda, run in a row scope, that draws a fixed label text in the app's accent
 * colour.
 */
package ir.braranix.app.features.game.presentation.screen.mench

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import ir.braranix.app.coreui.theme.AppColors

internal object ComposableSingletons {

    val backButtonText: @Composable (RowScope.() -> Unit) = @Composable {
        Text("بازگشت", color = AppColors.accent)
    }
}
