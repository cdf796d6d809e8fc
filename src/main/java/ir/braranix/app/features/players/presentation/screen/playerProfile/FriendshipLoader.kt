package ir.braranix.app.features.players.presentation.screen.playerProfile

import androidx.compose.runtime.MutableState
import ir.braranix.app.core.network.ApiResult
import ir.braranix.app.features.friends.application.GetFriendshipStatusUseCase
import ir.braranix.app.shared.friends.FriendshipStatus

internal suspend fun loadFriendship(
    getFriendshipStatus: GetFriendshipStatusUseCase,
    screen: PlayerProfileScreen,
    friendship: MutableState<FriendshipStatus>,
) {
    // Errors are not shown; friendship keeps its previous value until a later load
    // succeeds.
    val result = getFriendshipStatus.execute(screen.playerId)
    if (result is ApiResult.Success) {
        friendship.value = result.data
    }
}
