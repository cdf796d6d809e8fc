/*
 * Adapts a per-item content-type function into a lookup by list index.
 */
package ir.braranix.app.features.messages.presentation.screen.privateChat

private val ItemContentTypeByIndex: (List<Any?>, (Any?) -> Any?) -> ((Int) -> Any?) = { items, contentType ->
    { index -> contentType(items[index]) }
}
