/*
 * Adapts a per-item key function into a lookup by list index.
 */
package ir.braranix.app.features.messages.presentation.screen.privateChat

private val ItemKeyByIndex: (List<Any?>, (Any?) -> Any?) -> ((Int) -> Any?) = { items, key ->
    { index -> key(items[index]) }
}
