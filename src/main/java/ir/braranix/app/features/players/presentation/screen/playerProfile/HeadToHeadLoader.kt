/*
 * Fetches the head-to-head record for the profile's player into headToHead, unless the profile is
 * the user's own.
 */
package ir.braranix.app.features.players.presentation.screen.playerProfile

import androidx.compose.runtime.MutableState
import ir.braranix.app.core.network.ApiResult
import ir.braranix.app.features.profile.application.usecase.GetPlayerProfileUseCase
import ir.braranix.app.shared.users.HeadToHeadResponse

internal suspend fun loadHeadToHead(
    isSelf: Boolean,
    getPlayerProfile: GetPlayerProfileUseCase,
    screen: PlayerProfileScreen,
    headToHead: MutableState<HeadToHeadResponse?>,
) {
    // No head-to-head record against oneself
    if (isSelf) return
    val result = getPlayerProfile.headToHead(screen.playerId)
    // A failed call keeps the previous value and shows no error.
    if (result is ApiResult.Success) {
        headToHead.value = result.data
    }
}
