/*
 * Toggles whether the profile's player is blocked and reports the outcome in a snackbar. The
 * shared isBlocked flag flips only when the call succeeds; on failure both states stay unchanged
 * and the failure text is shown.
 */
package ir.braranix.app.features.players.presentation.screen.playerProfile

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import ir.braranix.app.features.safety.application.BlockUserUseCase
import ir.braranix.app.features.safety.application.failureMessage
import ir.braranix.app.shared.friends.FriendshipStatus

internal suspend fun toggleBlock(
    blockUser: BlockUserUseCase,
    screen: PlayerProfileScreen,
    snackbarHostState: SnackbarHostState,
    isBlocked: MutableState<Boolean>,
    friendship: MutableState<FriendshipStatus>,
) {
    // An unblocked player gets blocked, and a blocked one gets unblocked.
    val result = if (!isBlocked.value) {
        blockUser.block(screen.playerId)
    } else {
        blockUser.unblock(screen.playerId)
    }
    val error = result.failureMessage()
    if (error == null) {
        isBlocked.value = !isBlocked.value
        // Blocking a player also drops any friendship with them
        if (isBlocked.value) {
            friendship.value = FriendshipStatus.NONE
        }
    }
    // isBlocked is read after the flip, so the success message describes the new state.
    val message = if (error != null) {
        error
    } else if (isBlocked.value) {
        "بازیکن مسدود شد"
    } else {
        "رفع مسدودیت شد"
    }
    snackbarHostState.showSnackbar(message)
}
