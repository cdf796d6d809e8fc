/*
 * Advances the friendship with peer according to its current status: it calls the matching use
 * case, toasts on failure, and otherwise saves the next status and toasts a success message.
 */
package ir.braranix.app.features.messages.presentation.screen.privateChat

import ir.braranix.app.core.network.ApiResult
import ir.braranix.app.features.safety.application.failureMessage
import ir.braranix.app.shared.friends.FriendshipStatus

internal suspend fun PrivateChatScreenViewModel.friendAction(current: FriendshipStatus, peer: String) {
    val (result, next) = when (current) {
        // The next status is taken from the request's own success data, so a failed request gives
        // null.
        FriendshipStatus.NONE -> manageFriendshipUseCase.sendRequest(peer).let { r ->
            r to (r as? ApiResult.Success)?.data
        }
        FriendshipStatus.REQUEST_RECEIVED -> manageFriendshipUseCase.accept(peer) to FriendshipStatus.FRIENDS
        FriendshipStatus.REQUEST_SENT,
        FriendshipStatus.FRIENDS,
        -> manageFriendshipUseCase.remove(peer) to FriendshipStatus.NONE
    }
    // Returning here skips the state update, so a failed call never changes friendship in state.
    result.failureMessage()?.let { return toast(it) }
    next?.let { ns -> setState { copy(friendship = ns) } }
    toast(
        when (next) {
            FriendshipStatus.FRIENDS -> "اکنون دوست هستید"
            FriendshipStatus.REQUEST_SENT -> "درخواست دوستی ارسال شد"
            else -> "انجام شد"
        },
    )
}
