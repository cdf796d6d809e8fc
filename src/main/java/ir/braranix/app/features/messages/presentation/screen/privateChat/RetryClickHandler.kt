/*
 * Sends a RetryClicked event with this row's message clientId; the row must be a ChatRow.Bubble,
 * or the cast throws.
 */
package ir.braranix.app.features.messages.presentation.screen.privateChat

class RetryClickHandler(@Suppress("unused") private val screen: PrivateChatScreen, private val row: ChatRow) : () -> Unit {
    override fun invoke() {
        screen.onEventSent(PrivateChatContract.Event.RetryClicked((row as ChatRow.Bubble).message.clientId))
    }
}
