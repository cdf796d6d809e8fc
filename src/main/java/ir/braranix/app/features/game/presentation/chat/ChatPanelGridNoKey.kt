/*
 * Key function that returns null for every item it receives.
 */
package ir.braranix.app.features.game.presentation.chat

private object ChatPanelGridNoKey : (Any?) -> Nothing? {
    override fun invoke(p1: Any?): Nothing? = null
}
