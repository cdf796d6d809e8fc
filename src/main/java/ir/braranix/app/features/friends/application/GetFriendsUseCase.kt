/*
 * Passes friend-list and friend-request reads straight to FriendsRepository, returning its
 * ApiResult unchanged.
 */
package ir.braranix.app.features.friends.application

import ir.braranix.app.core.network.ApiResult
import ir.braranix.app.features.friends.domain.FriendsRepository
import ir.braranix.app.shared.friends.FriendDto
import ir.braranix.app.shared.friends.FriendRequestsResponse

import org.koin.core.annotation.Factory

/**
 * Reads for friends and friend requests.
 */
@Factory
class GetFriendsUseCase(private val repository: FriendsRepository) {
    /**
     * A null query, the default, is forwarded as null; how it filters is up to the repository.
     */
    suspend fun friends(query: String? = null): ApiResult<List<FriendDto>> = repository.friends(query)
    suspend fun requests(): ApiResult<FriendRequestsResponse> = repository.requests()
}
