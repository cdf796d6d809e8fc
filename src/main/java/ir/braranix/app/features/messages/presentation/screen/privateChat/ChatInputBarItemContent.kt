/*
 * Renders one grid cell for a list of string items as rounded, tappable text. A tap passes the
 * current input value, with that item appended, to onValueChange.
 */
package ir.braranix.app.features.messages.presentation.screen.privateChat

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

private class ChatInputBarItemContent(
    private val items: List<Any?>,
    private val onValueChange: (String) -> Unit,
    private val value: String,
) : @Composable (LazyGridItemScope, Int) -> Unit {
  @Composable
  override operator fun invoke(
      lazyGridItemScope: LazyGridItemScope,
      index: Int,
  ) {
    // Throws if the item at index is not a String; index must lie within items.
    val item = items[index] as String
    // Tapping an item appends it to the current input value
    val action = remember(onValueChange, value, item) { AppendSuffixAction(onValueChange, value, item) }

    Text(
      text = item,
      modifier =
      Modifier.clip(RoundedCornerShape(8.dp)).clickable(onClick = action).padding(6.dp),
      fontSize = 24.sp,
      textAlign = TextAlign.Center,
    )
  }
}
