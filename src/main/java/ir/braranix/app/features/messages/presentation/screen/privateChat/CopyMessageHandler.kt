/*
 * Used as a (String) -> Unit callback: copies the given text to the clipboard, then sends a
 * MessageCopied event to the private chat screen.
 */
package ir.braranix.app.features.messages.presentation.screen.privateChat

import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.text.AnnotatedString

class CopyMessageHandler(private val clipboard: ClipboardManager, @Suppress("unused") private val screen: PrivateChatScreen) : (String) -> Unit {
    override fun invoke(text: String) {
        clipboard.setText(AnnotatedString(text)); screen.onEventSent(PrivateChatContract.Event.MessageCopied)
    }
}
