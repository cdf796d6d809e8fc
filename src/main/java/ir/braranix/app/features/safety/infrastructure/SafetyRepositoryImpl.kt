/*
 * Calls the server's block, unblock, report and blocked-list endpoints through a shared Ktor
 * client and turns each reply into an ApiResult. The list call goes through safeCall and keeps
 * only the users field on success, while the three write calls share noContent, which judges
 * success by status alone.
 */
package ir.braranix.app.features.safety.infrastructure

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.http.isSuccess

import ir.braranix.app.core.network.ApiResult
import ir.braranix.app.core.network.apiV1BaseUrl
import ir.braranix.app.core.network.safeCall
import ir.braranix.app.features.safety.domain.SafetyRepository
import ir.braranix.app.shared.common.ApiResponse
import ir.braranix.app.shared.safety.BlockedUserDto
import ir.braranix.app.shared.safety.BlockedUsersResponse
import ir.braranix.app.shared.safety.ReportReason
import ir.braranix.app.shared.safety.ReportRequest

import org.koin.core.annotation.Single

/**
 * Koin provides a single shared instance wherever SafetyRepository is requested.
 */
@Single(binds = [SafetyRepository::class])
class SafetyRepositoryImpl(
    private val client: HttpClient,
) : SafetyRepository {
    /**
     * Only Success is rebuilt, keeping just the users list from the envelope; both error cases are
     * returned as they are.
     */
    override suspend fun blockedUsers(): ApiResult<List<BlockedUserDto>> =
        when (val result = safeCall { client.get("$apiV1BaseUrl/blocks").body<ApiResponse<BlockedUsersResponse>>() }) {
            is ApiResult.Success -> ApiResult.Success(result.data.users)
            is ApiResult.ServerError -> result
            is ApiResult.NetworkError -> result
        }

    override suspend fun block(userId: String): ApiResult<Unit> =
        noContent { client.post("$apiV1BaseUrl/users/$userId/block") }

    override suspend fun unblock(userId: String): ApiResult<Unit> =
        noContent { client.post("$apiV1BaseUrl/users/$userId/unblock") }

    override suspend fun report(
        userId: String,
        reason: ReportReason,
        details: String?,
        conversationId: String?,
    ): ApiResult<Unit> {
        val body = ReportRequest(userId, reason, details, conversationId)
        // The content type is set so the client serializes ReportRequest as JSON; null details or
        // conversationId are passed on unchanged.
        return noContent { client.post("$apiV1BaseUrl/reports") { contentType(ContentType.Application.Json); setBody(body) } }
    }

    // موفقیت یعنی هر پاسخ 2xx؛ در غیر این صورت بدنهٔ خطای سرور خوانده می‌شود و خطای شبکه هم پوشش داده می‌شود.
    private suspend fun noContent(call: suspend () -> HttpResponse): ApiResult<Unit> = try {
        val response = call()
        if (response.status.isSuccess()) {
            ApiResult.Success(Unit)
        } else {
            // A body that fails to parse, or parses to a non-Error envelope, leaves envelope null.
            val envelope = runCatching { response.body<ApiResponse<Unit>>() }.getOrNull() as? ApiResponse.Error
            // For example, a 404 with an unreadable body yields code "404" and the fallback
            // message.
            ApiResult.ServerError(envelope?.code ?: response.status.value.toString(), envelope?.message ?: "خطا")
        }
    } catch (exception: Exception) {
        ApiResult.NetworkError(exception)
    }
}
