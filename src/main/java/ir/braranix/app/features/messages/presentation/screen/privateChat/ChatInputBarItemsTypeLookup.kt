/*
 * Turns an index into its item's content type through items[index]; null results are returned
 * unchanged.
 */
package ir.braranix.app.features.messages.presentation.screen.privateChat

private class ChatInputBarItemsTypeLookup(
    private val contentType: (item: Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
  override operator fun invoke(index: Int): Any? = contentType(items[index])
}
