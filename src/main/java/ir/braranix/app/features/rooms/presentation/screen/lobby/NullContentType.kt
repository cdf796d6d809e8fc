/*
 * Content-type function that returns null for every item it receives.
 */
package ir.braranix.app.features.rooms.presentation.screen.lobby

private object NullContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?) = null
}
