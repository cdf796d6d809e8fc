/*
 * Maps a list index to a key by applying key to that item.
 */
package ir.braranix.app.features.game.presentation.chat

private class ChatPanelColumnKey(private val key: (Any?) -> Any, private val items: List<Any?>) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
