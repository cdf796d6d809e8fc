/*
 * Turns an ApiResult into error text for display: null on success, the server's message, or a
 * fixed network-failure text.
 */
package ir.braranix.app.features.safety.application

import ir.braranix.app.core.network.ApiResult

internal fun ApiResult<*>.failureMessage(): String? = when (this) {
    is ApiResult.Success -> null
    is ApiResult.ServerError -> message
    is ApiResult.NetworkError -> "خطا در ارتباط با سرور"
}
