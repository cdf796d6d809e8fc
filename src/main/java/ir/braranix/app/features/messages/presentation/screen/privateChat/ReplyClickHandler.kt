/*
 * Sends a ReplyClicked event for this row's message; the row must be a ChatRow.Bubble, or the cast
 * throws.
 */
package ir.braranix.app.features.messages.presentation.screen.privateChat

class ReplyClickHandler(@Suppress("unused") private val screen: PrivateChatScreen, private val row: ChatRow) : () -> Unit {
    override fun invoke() {
        screen.onEventSent(PrivateChatContract.Event.ReplyClicked((row as ChatRow.Bubble).message))
    }
}
