/*
 * Reads the pending conversation id and, only when the session is signed in, clears the bridge's
 * openConversation and pushes a PrivateChatScreen for that id; while signed out, the id is left
 * pending for a later call.
 */
package ir.braranix.app.features.mainshell.presentation

import androidx.compose.runtime.State

import ir.braranix.app.coreui.screen.base.ScreenControllers
import ir.braranix.app.features.auth.data.SessionState
import ir.braranix.app.features.messages.presentation.screen.privateChat.PrivateChatScreen
import ir.braranix.app.features.push.domain.PushBridge

/** Opens the conversation requested by a push notification once the user is signed in. */
internal class OpenPendingConversation(
    private val controllers: ScreenControllers,
    private val pendingConversation: State<String?>,
    private val sessionState: State<SessionState>,
) {
    operator fun invoke() {
        // A null id means nothing is pending, so it returns without checking the session.
        val id = pendingConversation.value ?: return
        if (sessionState.value is SessionState.SignedIn) {
            PushBridge.openConversation.value = null
            controllers.navigation.push(PrivateChatScreen(id))
        }
    }
}
