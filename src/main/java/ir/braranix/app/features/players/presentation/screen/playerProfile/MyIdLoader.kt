/*
 * Stores the id returned by the getMe use case in myId; a failed call leaves myId unchanged.
 */
package ir.braranix.app.features.players.presentation.screen.playerProfile

import androidx.compose.runtime.MutableState
import ir.braranix.app.core.network.ApiResult
import ir.braranix.app.features.profile.application.usecase.GetMeUseCase

internal suspend fun loadMyId(
    getMe: GetMeUseCase,
    myId: MutableState<String?>,
) {
    val result = getMe.execute()
    if (result is ApiResult.Success) {
        myId.value = result.data.id
    }
}
