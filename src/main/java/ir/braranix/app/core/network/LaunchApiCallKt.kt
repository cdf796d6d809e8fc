package ir.braranix.app.core.network

import cafe.adriel.voyager.core.model.screenModelScope
import ir.braranix.app.coreui.screen.base.BaseViewModel
import ir.braranix.app.coreui.screen.contract.UiEffect
import ir.braranix.app.coreui.screen.contract.UiEvent
import ir.braranix.app.coreui.screen.contract.UiState
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Launches [call] in the ViewModel's [screenModelScope].
 *
 * ## Usage
 *
 * ```
 * launchApiCall(
 *     prepareState = { it.copy(loadingDialog = true) },
 *     finishState = { it.copy(loadingDialog = false) },
 *     call = { ... },
 *     onSuccess = { data -> ... },
 * )
 * ```
 *
 * ## Behaviour
 *
 * - [prepareState] is applied before the call is launched; [finishState] is applied
 *   once the call and its handler have finished, even if they threw.
 * - [onSuccess], [onError] and [onNetworkError] receive the matching [ApiResult]
 *   case; by default they do nothing.
 * - [onResult], when given, receives the full [ApiResult] instead and the other
 *   handlers are not called.
 */
fun <STATE : UiState<EVENT>, EVENT : UiEvent, EFFECT : UiEffect, T : Any> BaseViewModel<STATE, EVENT, EFFECT>.launchApiCall(
    prepareState: (STATE.() -> STATE)? = null,
    finishState: (STATE.() -> STATE)? = null,
    call: suspend () -> ApiResult<T>,
    onSuccess: (suspend (T) -> Unit) = {},
    onError: (suspend (code: String, message: String) -> Unit) = { _, _ -> },
    onNetworkError: (suspend (cause: Throwable) -> Unit) = { _ -> },
    onResult: (suspend (ApiResult<T>) -> Unit)? = null,
): Job {
    // Applied synchronously before launching, so the prepared state is set before the call starts.
    prepareState?.let { setState(it) }
    // The caller can cancel the returned Job; the finally block still runs on cancellation.
    return screenModelScope.launch {
        try {
            val result = call()
            // Given onResult, the per-case handlers are skipped even if they were passed.
            if (onResult != null) {
                onResult(result)
            } else {
                when (result) {
                    is ApiResult.Success -> onSuccess(result.data)
                    is ApiResult.ServerError -> onError(result.code, result.message)
                    is ApiResult.NetworkError -> onNetworkError(result.cause)
                }
            }
        } finally {
            // This runs however the coroutine ends, so prepareState's changes are undone.
            // Exceptions from call or handlers propagate after it.
            finishState?.let { setState(it) }
        }
    }
}
