package ir.braranix.app.features.game.presentation.screen.marpele

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import ir.braranix.app.coreui.theme.AppColors

// Label content of the "back" TextButton on the Mar Pele game screen.
internal object MarPeleGameScreenSingletons {
  /**
   * Kept in an object so every recomposition reuses one lambda instance; the RowScope receiver
   * fits it to row-based button content.
   */
  val backButtonContent: @Composable (RowScope.() -> Unit) = {
    Text(
      text = "\u0628\u0627\u0632\u06af\u0634\u062a",
      color = AppColors.accent
    )
  }
}
