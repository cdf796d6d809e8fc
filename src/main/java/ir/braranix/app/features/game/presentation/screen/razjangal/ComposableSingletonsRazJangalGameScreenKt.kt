package ir.braranix.app.features.game.presentation.screen.razjangal

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import ir.braranix.app.coreui.theme.AppColors

// Composable lambdas shared by the RazJangal game screen's dialogs and buttons.
object ComposableSingletonsRazJangalGameScreenKt {
  /**
   * The RowScope receiver lets this lambda fill a Material3 button's content slot, which lays its
   * children out in a row.
   */
  internal val `lambda$281858850`: @Composable (RowScope.() -> Unit) = @Composable {
    Text(text = "بله، مطمئنم")
  }

  internal val `lambda$-1610825760`: @Composable (RowScope.() -> Unit) = @Composable {
    Text(text = "نه، درخت دیگر")
  }

  internal val `lambda$-618081477`: @Composable (() -> Unit) = @Composable {
    Text(text = "این درخت را انتخاب می\u200cکنی؟")
  }

  internal val `lambda$1656912358`: @Composable (RowScope.() -> Unit) = @Composable {
    Text(text = "انصراف")
  }

  internal val `lambda$-549360469`: @Composable (RowScope.() -> Unit) = @Composable {
    Text(
      text = "باشه", 
      color = AppColors.accent
    )
  }

  internal val `lambda$10812209`: @Composable (() -> Unit) = @Composable {
    // A null content description marks the star as decorative, so accessibility services skip it.
    // The leading 0xFF alpha makes the tint fully opaque.
    Icon(Icons.Default.Star, null, tint = Color(0xFFFBC02D))
  }

  internal val `lambda$-2091641294`: @Composable (() -> Unit) = @Composable {
    Text(text = "زیر این درخت...")
  }

  internal val `lambda$-1928390102`: @Composable (RowScope.() -> Unit) = @Composable {
    Text(
      text = "بازگشت", 
      color = AppColors.accent
    )
  }

  internal val `lambda$-654467409`: @Composable (RowScope.() -> Unit) = @Composable {
    Text(
      text = "بازگشت", 
      color = AppColors.accent
    )
  }

  internal val `lambda$595716073`: @Composable (() -> Unit) = @Composable {
    Icon(Icons.Default.Star, null, tint = Color(0xFFFBC02D))
  }
}
