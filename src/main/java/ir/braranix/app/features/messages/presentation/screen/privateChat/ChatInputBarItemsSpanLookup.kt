/*
 * Turns a per-item span function, declared as an extension on LazyGridItemSpanScope, into a lookup
 * by index.
 */
package ir.braranix.app.features.messages.presentation.screen.privateChat

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

private class ChatInputBarItemsSpanLookup(
    private val span: LazyGridItemSpanScope.(item: Any?) -> GridItemSpan,
    private val items: List<Any?>
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
  override operator fun invoke(
      lazyGridItemSpanScope: LazyGridItemSpanScope,
      index: Int
  ): GridItemSpan = span(lazyGridItemSpanScope, items[index])
}
