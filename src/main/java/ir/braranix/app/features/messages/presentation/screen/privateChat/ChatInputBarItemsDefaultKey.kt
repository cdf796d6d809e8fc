/*
 * Key function that ignores its argument and returns null for every item.
 */
package ir.braranix.app.features.messages.presentation.screen.privateChat

private object ChatInputBarItemsDefaultKey : (Any?) -> Any? {
  override operator fun invoke(item: Any?): Any? = null
}
