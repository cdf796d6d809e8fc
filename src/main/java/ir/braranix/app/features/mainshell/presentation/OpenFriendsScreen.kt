package ir.braranix.app.features.mainshell.presentation

import androidx.compose.runtime.State

import ir.braranix.app.coreui.screen.base.ScreenControllers
import ir.braranix.app.features.auth.data.SessionState
import ir.braranix.app.features.friends.presentation.screen.friends.FriendsScreen
import ir.braranix.app.features.push.domain.PushBridge

/** Opens the friends screen when requested by a push notification and the user is signed in. */
internal class OpenFriendsScreen(
    private val controllers: ScreenControllers,
    private val openFriends: State<Boolean>,
    private val sessionState: State<SessionState>,
) {
    operator fun invoke() {
        // When signed out the flag stays set, so a later call after sign-in still opens the
        // screen.
        if (openFriends.value && sessionState.value is SessionState.SignedIn) {
            // Reset before navigating, so the request is consumed only once.
            PushBridge.openFriends.value = false
            controllers.navigation.push(FriendsScreen())
        }
    }
}
