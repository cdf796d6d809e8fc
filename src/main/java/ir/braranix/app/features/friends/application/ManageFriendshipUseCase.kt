/*
 * Forwards friendship changes for one user id to FriendsRepository, one call per action, with no
 * local state.
 */
package ir.braranix.app.features.friends.application

import ir.braranix.app.core.network.ApiResult
import ir.braranix.app.features.friends.domain.FriendsRepository
import ir.braranix.app.shared.friends.FriendshipStatus

import org.koin.core.annotation.Factory

/** send/accept/remove for one friendship. */
@Factory
class ManageFriendshipUseCase(private val repository: FriendsRepository) {
    /**
     * Unlike accept and remove, returns the resulting FriendshipStatus rather than Unit.
     */
    suspend fun sendRequest(userId: String): ApiResult<FriendshipStatus> = repository.sendRequest(userId)

    suspend fun accept(userId: String): ApiResult<Unit> = repository.accept(userId)

    suspend fun remove(userId: String): ApiResult<Unit> = repository.remove(userId)
}
