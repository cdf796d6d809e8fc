/*
 * Turns a per-item key function into a lookup by position in a fixed item list.
 */
package ir.braranix.app.features.rooms.presentation.screen.lobby

private class KeyAtIndex(
    private val key: (Any) -> Any?,
    private val items: List<Any>,
) : (Int) -> Any? {
    override fun invoke(index: Int) = key(items[index])
}
