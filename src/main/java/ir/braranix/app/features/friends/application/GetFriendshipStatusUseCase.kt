/*
 * Asks FriendsRepository for the friendship status with one user and returns its ApiResult as is.
 */
package ir.braranix.app.features.friends.application

import ir.braranix.app.core.network.ApiResult
import ir.braranix.app.features.friends.domain.FriendsRepository
import ir.braranix.app.shared.friends.FriendshipStatus

import org.koin.core.annotation.Factory

/**
 * Fetches the friendship status with [userId].
 */
@Factory
class GetFriendshipStatusUseCase(private val repository: FriendsRepository) {
    /**
     * userId goes to statusWith with no changes.
     */
    suspend fun execute(userId: String): ApiResult<FriendshipStatus> = repository.statusWith(userId)
}
