/*
 * Maps a grid index to a content type by applying contentType to the item at that index.
 */
package ir.braranix.app.features.game.presentation.chat

private class QuickChatPickerContentType(private val contentType: (Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
