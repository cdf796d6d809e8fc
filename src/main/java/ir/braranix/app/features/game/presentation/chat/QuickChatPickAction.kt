/*
 * No-argument callback that calls onPick with the id fixed when it was built.
 */
package ir.braranix.app.features.game.presentation.chat

private class QuickChatPickAction(private val onPick: (String) -> Unit, private val id: String) : () -> Unit {
    override fun invoke() = onPick(id)
}
