/*
 * Loads the public profile of the screen's player, filling either profile or loadError.
 */
package ir.braranix.app.features.players.presentation.screen.playerProfile

import androidx.compose.runtime.MutableState
import ir.braranix.app.core.network.ApiResult
import ir.braranix.app.features.profile.application.usecase.GetPlayerProfileUseCase
import ir.braranix.app.features.safety.application.failureMessage
import ir.braranix.app.shared.users.PublicProfileResponse

internal suspend fun loadPlayerProfile(
    getPlayerProfile: GetPlayerProfileUseCase,
    screen: PlayerProfileScreen,
    loadError: MutableState<String?>,
    profile: MutableState<PublicProfileResponse?>,
) {
    // Clearing the error first means a retry hides the old message while it loads, and a success
    // leaves the error null.
    loadError.value = null
    val result = getPlayerProfile.execute(screen.playerId)
    if (result is ApiResult.Success) {
        profile.value = result.data
    } else {
        // On failure, profile keeps its previous value.
        loadError.value = result.failureMessage()
    }
}
