package ir.braranix.app.features.players.presentation.screen.playerProfile

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState

import ir.braranix.app.core.network.ApiResult
import ir.braranix.app.features.friends.application.ManageFriendshipUseCase
import ir.braranix.app.features.safety.application.failureMessage
import ir.braranix.app.features.subscription.application.SubscriptionManager
import ir.braranix.app.shared.friends.FriendshipStatus

/**
 * Dispatches the behaviour of a tap on the friendship-aware button on a player's
 * profile, by current [FriendshipStatus]. Shows the failure message in a snackbar
 * when there is one. The local friendship state only changes on success — see the
 * explicit `if (result is ApiResult.Success)` guards below.
 *
 * `NONE` is the one case that requires premium: sending a friend request is the
 * social action gated here. Accepting an already-received request is free.
 */
internal suspend fun runFriendshipAction(
    status: FriendshipStatus,
    premium: SubscriptionManager,
    friendsUseCase: ManageFriendshipUseCase,
    args: PlayerProfileScreen,
    snackbarHostState: SnackbarHostState,
    friendshipState: MutableState<FriendshipStatus>,
) {
    // Null means nothing to show: the premium prompt path returns null, and the snackbar below
    // only runs for a non-null message.
    val message: String? = when (status) {
        FriendshipStatus.NONE -> if (premium.isLocked()) {
            premium.promptPremium("برای فرستادن درخواست دوستی اشتراک لازم است. قبول کردن درخواست‌ها رایگان است.")
            // No request is sent while locked, and returning null keeps a snackbar from appearing
            // alongside the premium prompt.
            null
        } else friendsUseCase.sendRequest(args.playerId).also { result ->
            if (result is ApiResult.Success) {
                // Takes the status the server returns rather than assuming REQUEST_SENT.
                friendshipState.value = result.data
            }
        }.failureMessage()
        FriendshipStatus.REQUEST_RECEIVED ->
            friendsUseCase.accept(args.playerId).also {
                if (it is ApiResult.Success) {
                    friendshipState.value = FriendshipStatus.FRIENDS
                }
            }.failureMessage()
        // One remove call both cancels an outgoing request and unfriends; either way the state
        // returns to NONE on success.
        FriendshipStatus.REQUEST_SENT, FriendshipStatus.FRIENDS ->
            friendsUseCase.remove(args.playerId).also {
                if (it is ApiResult.Success) {
                    friendshipState.value = FriendshipStatus.NONE
                }
            }.failureMessage()
    }
    if (message != null) {
        snackbarHostState.showSnackbar(message)
    }
}
