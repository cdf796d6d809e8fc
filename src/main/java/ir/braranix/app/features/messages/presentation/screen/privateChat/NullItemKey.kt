/*
 * Key function that returns null for every item it receives.
 */
package ir.braranix.app.features.messages.presentation.screen.privateChat

private val NullItemKey: (Any?) -> Any? = { null }
