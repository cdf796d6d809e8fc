/*
 * Declares the friendship operations as suspend calls that each wrap their outcome in ApiResult:
 * reading or changing the relationship with one user, and listing friends or pending requests.
 */
package ir.braranix.app.features.friends.domain

import ir.braranix.app.core.network.ApiResult
import ir.braranix.app.shared.friends.FriendDto
import ir.braranix.app.shared.friends.FriendRequestsResponse
import ir.braranix.app.shared.friends.FriendshipStatus

interface FriendsRepository {
    suspend fun statusWith(userId: String): ApiResult<FriendshipStatus>
    /**
     * Unlike accept and remove, this yields the resulting FriendshipStatus instead of Unit.
     */
    suspend fun sendRequest(userId: String): ApiResult<FriendshipStatus>
    suspend fun accept(userId: String): ApiResult<Unit>
    suspend fun remove(userId: String): ApiResult<Unit>
    suspend fun friends(query: String? = null): ApiResult<List<FriendDto>>
    suspend fun requests(): ApiResult<FriendRequestsResponse>
}
