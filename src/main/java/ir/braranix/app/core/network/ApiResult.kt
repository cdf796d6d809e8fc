package ir.braranix.app.core.network

/**
 * Result of calling the Tileh backend. Maps the [ir.braranix.app.shared.common.ApiResponse]
 * envelope plus exceptions thrown during the call into one type that's easy to
 * pattern-match in ViewModels.
 *
 *  - [Success] — server returned [ir.braranix.app.shared.common.ApiResponse.Success]
 *  - [ServerError] — server returned [ir.braranix.app.shared.common.ApiResponse.Error]
 *  - [NetworkError] — an exception was thrown while making the call
 */
sealed interface ApiResult<out T> {
    /** The unwrapped data from a successful response. */
    data class Success<T>(val data: T) : ApiResult<T>

    /** Server returned an error response with [code] and [message]. */
    data class ServerError(val code: String, val message: String) : ApiResult<Nothing>

    /** The call failed with [cause] before a response could be decoded. */
    data class NetworkError(val cause: Throwable) : ApiResult<Nothing>
}
