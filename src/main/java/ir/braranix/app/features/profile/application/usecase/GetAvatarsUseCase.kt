/*
 * Passes the avatar list request straight to ProfileRepository and returns its ApiResult as is,
 * with no caching or filtering.
 */
package ir.braranix.app.features.profile.application.usecase

import ir.braranix.app.core.network.ApiResult
import ir.braranix.app.features.profile.domain.repository.ProfileRepository
import ir.braranix.app.shared.users.AvatarListResponse

import org.koin.core.annotation.Factory

/**
 * Lists the available avatars.
 */
@Factory
class GetAvatarsUseCase(private val repository: ProfileRepository) {
    suspend fun execute(): ApiResult<AvatarListResponse> = repository.getAvatars()
}
