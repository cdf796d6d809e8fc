/*
 * Sets isBlocked by checking whether the profile's player appears in the fetched block list.
 */
package ir.braranix.app.features.players.presentation.screen.playerProfile

import androidx.compose.runtime.MutableState
import ir.braranix.app.core.network.ApiResult
import ir.braranix.app.features.safety.application.GetBlockedUsersUseCase

internal suspend fun checkBlocked(
    getBlockedUsers: GetBlockedUsersUseCase,
    screen: PlayerProfileScreen,
    isBlocked: MutableState<Boolean>,
) {
    val result = getBlockedUsers.execute()
    if (result is ApiResult.Success) {
        // A failed call or a null list leaves isBlocked untouched.
        val blocked = result.data ?: return
        isBlocked.value = blocked.any { it.userId == screen.playerId }
    }
}
