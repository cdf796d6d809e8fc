/*
 * Fetches and updates the signed-in user's profile, and reads other players' profiles, stats,
 * head-to-head records and the avatar list over HTTP. Each method sends one request under
 * apiV1BaseUrl through the injected client. It decodes the body as an ApiResponse envelope of the
 * expected type and runs that block inside safeCall, which produces the ApiResult returned to
 * callers. No state is kept between calls, so the methods can be called in any order.
 */
package ir.braranix.app.features.profile.infrastructure.repository

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.patch
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType

import ir.braranix.app.core.network.ApiResult
import ir.braranix.app.core.network.apiV1BaseUrl
import ir.braranix.app.core.network.safeCall
import ir.braranix.app.features.profile.domain.repository.ProfileRepository
import ir.braranix.app.shared.common.ApiResponse
import ir.braranix.app.shared.users.AvatarListResponse
import ir.braranix.app.shared.users.HeadToHeadResponse
import ir.braranix.app.shared.users.MeResponse
import ir.braranix.app.shared.users.PlayerStatsResponse
import ir.braranix.app.shared.users.PublicProfileResponse
import ir.braranix.app.shared.users.UpdateProfileRequest

import org.koin.core.annotation.Single

/**
 * Koin provides one shared instance wherever a ProfileRepository is requested.
 */
@Single(binds = [ProfileRepository::class])
class ProfileRepositoryImpl(
    private val client: HttpClient,
) : ProfileRepository {

    override suspend fun getMe(): ApiResult<MeResponse> = safeCall {
        val response = client.get("$apiV1BaseUrl/me")
        // The explicit type argument tells Ktor which envelope type to decode the response body
        // into.
        response.body<ApiResponse<MeResponse>>()
    }

    override suspend fun updateMe(displayName: String?, avatarId: String?): ApiResult<MeResponse> = safeCall {
        val response = client.patch("$apiV1BaseUrl/me") {
            // Declaring JSON makes the request object be serialized and sent as a JSON body.
            contentType(ContentType.Application.Json)
            setBody(UpdateProfileRequest(displayName = displayName, avatarId = avatarId))
        }
        response.body<ApiResponse<MeResponse>>()
    }

    /**
     * Looks the profile up by tag, while getPlayer reaches the same response type through a user
     * id.
     */
    override suspend fun getPublicProfile(tag: String): ApiResult<PublicProfileResponse> = safeCall {
        val response = client.get("$apiV1BaseUrl/users/$tag")
        response.body<ApiResponse<PublicProfileResponse>>()
    }

    override suspend fun getPlayer(userId: String): ApiResult<PublicProfileResponse> = safeCall {
        val response = client.get("$apiV1BaseUrl/players/$userId")
        response.body<ApiResponse<PublicProfileResponse>>()
    }

    override suspend fun getPlayerStats(userId: String): ApiResult<PlayerStatsResponse> = safeCall {
        val response = client.get("$apiV1BaseUrl/players/$userId/stats")
        response.body<ApiResponse<PlayerStatsResponse>>()
    }

    override suspend fun getHeadToHead(userId: String): ApiResult<HeadToHeadResponse> = safeCall {
        val response = client.get("$apiV1BaseUrl/players/$userId/head-to-head")
        response.body<ApiResponse<HeadToHeadResponse>>()
    }

    override suspend fun getAvatars(): ApiResult<AvatarListResponse> = safeCall {
        val response = client.get("$apiV1BaseUrl/avatars")
        response.body<ApiResponse<AvatarListResponse>>()
    }
}
