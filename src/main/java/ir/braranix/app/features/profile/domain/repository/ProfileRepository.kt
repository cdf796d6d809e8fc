/*
 * Declares the suspending profile operations. Each one returns an ApiResult around a shared users
 * response: the signed-in user's record, an update to that record, public profiles looked up by
 * tag or by user id, player stats, head-to-head results and the avatar list.
 */
package ir.braranix.app.features.profile.domain.repository

import ir.braranix.app.core.network.ApiResult
import ir.braranix.app.shared.users.AvatarListResponse
import ir.braranix.app.shared.users.HeadToHeadResponse
import ir.braranix.app.shared.users.MeResponse
import ir.braranix.app.shared.users.PlayerStatsResponse
import ir.braranix.app.shared.users.PublicProfileResponse

interface ProfileRepository {
    suspend fun getMe(): ApiResult<MeResponse>
    suspend fun updateMe(displayName: String?, avatarId: String?): ApiResult<MeResponse>
    suspend fun getPublicProfile(tag: String): ApiResult<PublicProfileResponse>
    /**
     * Returns the same response type as getPublicProfile, but looks the profile up by user id
     * rather than by tag.
     */
    suspend fun getPlayer(userId: String): ApiResult<PublicProfileResponse>
    suspend fun getPlayerStats(userId: String): ApiResult<PlayerStatsResponse>
    suspend fun getHeadToHead(userId: String): ApiResult<HeadToHeadResponse>
    suspend fun getAvatars(): ApiResult<AvatarListResponse>
}
