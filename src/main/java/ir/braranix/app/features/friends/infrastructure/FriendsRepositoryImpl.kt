/*
 * Implements the friends repository over HTTP, turning each friends-related operation into a call
 * to the versioned API and returning an ApiResult. Calls with a JSON body go through safeCall, and
 * some of them unwrap the response wrapper into the single field the caller needs. Calls without a
 * body go through the private noContent helper, which maps the HTTP status and any error envelope
 * itself. The only state is the injected HttpClient.
 */
package ir.braranix.app.features.friends.infrastructure

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.delete
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.client.statement.HttpResponse
import io.ktor.http.isSuccess
import ir.braranix.app.core.network.ApiResult
import ir.braranix.app.core.network.apiV1BaseUrl
import ir.braranix.app.core.network.safeCall
import ir.braranix.app.features.friends.domain.FriendsRepository
import ir.braranix.app.shared.common.ApiResponse
import ir.braranix.app.shared.friends.FriendDto
import ir.braranix.app.shared.friends.FriendRequestsResponse
import ir.braranix.app.shared.friends.FriendsResponse
import ir.braranix.app.shared.friends.FriendshipStatus
import ir.braranix.app.shared.friends.FriendshipStatusResponse
import org.koin.core.annotation.Single
import kotlin.coroutines.cancellation.CancellationException

/**
 * Koin registers one shared instance and supplies it wherever a FriendsRepository is requested.
 */
@Single(binds = [FriendsRepository::class])
class FriendsRepositoryImpl(private val client: HttpClient) : FriendsRepository {

    /**
     * On success the list is taken out of its wrapper; ServerError and NetworkError are returned
     * unchanged, re-typed to the list result.
     */
    override suspend fun friends(query: String?): ApiResult<List<FriendDto>> =
        when (val r = safeCall<FriendsResponse> {
            client.get("$apiV1BaseUrl/friends") {
                // A null, empty or whitespace-only query adds no q parameter, so all three request
                // the same unfiltered list.
                if (!query.isNullOrBlank()) parameter("q", query)
            }.body()
        }) {
            is ApiResult.Success -> ApiResult.Success(r.data.friends)
            is ApiResult.ServerError -> r
            is ApiResult.NetworkError -> r
        }

    override suspend fun requests(): ApiResult<FriendRequestsResponse> =
        safeCall { client.get("$apiV1BaseUrl/friends/requests").body() }

    override suspend fun statusWith(userId: String): ApiResult<FriendshipStatus> =
        when (val r = safeCall<FriendshipStatusResponse> {
            client.get("$apiV1BaseUrl/users/$userId/friendship").body()
        }) {
            is ApiResult.Success -> ApiResult.Success(r.data.status)
            is ApiResult.ServerError -> r
            is ApiResult.NetworkError -> r
        }

    override suspend fun sendRequest(userId: String): ApiResult<FriendshipStatus> =
        when (val r = safeCall<FriendshipStatusResponse> {
            client.post("$apiV1BaseUrl/users/$userId/friend-request").body()
        }) {
            is ApiResult.Success -> ApiResult.Success(r.data.status)
            is ApiResult.ServerError -> r
            is ApiResult.NetworkError -> r
        }

    /**
     * Accept and remove use noContent because only the status matters.
     */
    override suspend fun accept(userId: String): ApiResult<Unit> =
        noContent { client.post("$apiV1BaseUrl/friends/$userId/accept") }

    override suspend fun remove(userId: String): ApiResult<Unit> =
        noContent { client.delete("$apiV1BaseUrl/friends/$userId") }

    // For calls without a body: on failure the error envelope is read if present, else the status code is used.
    private suspend fun noContent(call: suspend () -> HttpResponse): ApiResult<Unit> = try {
        val response = call()
        if (response.status.isSuccess()) ApiResult.Success(Unit) else {
            // If the body fails to parse, or parses as something other than an error envelope,
            // runCatching and the cast give null. For example, a 404 with a non-JSON body yields
            // code "404" and the fixed fallback message.
            val err = runCatching { response.body<ApiResponse<Unit>>() }.getOrNull() as? ApiResponse.Error
            ApiResult.ServerError(
                code = err?.code ?: response.status.value.toString(),
                message = err?.message ?: "خطا",
            )
        }
    } catch (e: CancellationException) {
        // Cancellation is rethrown so it reaches the coroutine machinery instead of being reported
        // as a NetworkError.
        throw e
    } catch (e: Exception) {
        // Any other exception from the request, such as a connection failure, becomes a
        // NetworkError carrying the exception.
        ApiResult.NetworkError(e)
    }
}
