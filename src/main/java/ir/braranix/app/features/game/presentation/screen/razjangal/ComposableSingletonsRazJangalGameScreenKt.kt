/*
 * Holds fixed composable lambdas as vals of a singleton object, so each access returns the same
 * instance created once. Button contents take a RowScope receiver so they fit a button's content
 * slot, while titles and icons take no receiver.
 */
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
  internal val confirmTreeButtonContent: @Composable (RowScope.() -> Unit) = @Composable {
    Text(text = "بله، مطمئنم")
  }

  internal val otherTreeButtonContent: @Composable (RowScope.() -> Unit) = @Composable {
    Text(text = "نه، درخت دیگر")
  }

  internal val confirmTreeTitle: @Composable (() -> Unit) = @Composable {
    Text(text = "این درخت را انتخاب می\u200cکنی؟")
  }

  internal val cancelButtonContent: @Composable (RowScope.() -> Unit) = @Composable {
    Text(text = "انصراف")
  }

  internal val okButtonContent: @Composable (RowScope.() -> Unit) = @Composable {
    // Accent color is set here, whereas the confirm, other-tree and cancel texts keep Text's
    // default color.
    Text(
      text = "باشه", 
      color = AppColors.accent
    )
  }

  internal val starIcon: @Composable (() -> Unit) = @Composable {
    // A null content description means accessibility services get no label for the star, and the
    // tint is a fixed ARGB literal rather than an AppColors value.
    Icon(Icons.Default.Star, null, tint = Color(0xFFFBC02D))
  }

  internal val underTreeTitle: @Composable (() -> Unit) = @Composable {
    Text(text = "زیر این درخت...")
  }

  internal val backButtonContent: @Composable (RowScope.() -> Unit) = @Composable {
    Text(
      text = "بازگشت", 
      color = AppColors.accent
    )
  }

  /**
   * Renders the same as backButtonContent but is a separate lambda instance.
   */
  internal val secondBackButtonContent: @Composable (RowScope.() -> Unit) = @Composable {
    Text(
      text = "بازگشت", 
      color = AppColors.accent
    )
  }

  internal val secondStarIcon: @Composable (() -> Unit) = @Composable {
    // Draws the same as starIcon, held as its own instance.
    Icon(Icons.Default.Star, null, tint = Color(0xFFFBC02D))
  }
}
