package ir.braranix.app.core.network

import ir.braranix.app.shared.common.ApiResponse
import kotlin.coroutines.cancellation.CancellationException

/**
 * Invokes [block] and maps the returned [ApiResponse] to a typed [ApiResult].
 * Any [Exception] thrown by [block], other than a [CancellationException], is logged and becomes [ApiResult.NetworkError];
 * server-declared failures become [ApiResult.ServerError].
 *
 * Usage:
 * ```
 * when (val result = safeCall { ... }) {
 *     is ApiResult.Success -> …
 *     is ApiResult.ServerError -> …
 *     is ApiResult.NetworkError -> …
 * }
 * ```
 */
suspend fun <T> safeCall(block: suspend () -> ApiResponse<T>): ApiResult<T> = try {
    // The when lists every ApiResponse case, so each decoded response maps to exactly one
    // ApiResult.
    when (val resp = block()) {
        is ApiResponse.Success -> ApiResult.Success(resp.data)
        is ApiResponse.Error -> ApiResult.ServerError(resp.code, resp.message)
    }
} catch (e: CancellationException) {
    throw e
} catch (e: Exception) {
    // Only Exception is caught; Errors such as OutOfMemoryError still propagate to the caller.
    println("Tileh safeCall failed: ${e::class.simpleName}: ${e.message}")
    ApiResult.NetworkError(e)
}
