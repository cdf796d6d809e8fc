/*
 * Wraps three ProfileRepository calls and returns each ApiResult as is: execute and headToHead
 * take a user id, while byTag looks up a public profile by tag.
 */
package ir.braranix.app.features.profile.application.usecase

import ir.braranix.app.core.network.ApiResult
import ir.braranix.app.features.profile.domain.repository.ProfileRepository
import ir.braranix.app.shared.users.HeadToHeadResponse
import ir.braranix.app.shared.users.PublicProfileResponse

import org.koin.core.annotation.Factory

/**
 * Use case for fetching another player's public profile.
 */
@Factory
class GetPlayerProfileUseCase(private val repository: ProfileRepository) {
    suspend fun execute(userId: String): ApiResult<PublicProfileResponse> {
        return repository.getPlayer(userId)
    }

    /**
     * Uses the same user id as execute but calls getHeadToHead instead of getPlayer, so it yields
     * a HeadToHeadResponse.
     */
    suspend fun headToHead(userId: String): ApiResult<HeadToHeadResponse> {
        return repository.getHeadToHead(userId)
    }

    /** Public profile by tag. */
    suspend fun byTag(tag: String): ApiResult<PublicProfileResponse> =
        repository.getPublicProfile(tag)
}
