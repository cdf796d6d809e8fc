/*
 * Turns a per-item key function into an index lookup through items[index].
 */
package ir.braranix.app.features.messages.presentation.screen.privateChat

private class ChatInputBarItemsKeyLookup(
    private val key: (item: Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
  override operator fun invoke(index: Int): Any = key(items[index])
}
