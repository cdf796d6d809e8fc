/*
 * Picks one of three mutually exclusive screen states: loading, then error, then content.
 */
package ir.braranix.app.coreui.screen.base

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import ir.braranix.app.coreui.component.AppErrorView
import ir.braranix.app.coreui.component.AppLoadingView
import ir.braranix.app.coreui.screen.contract.ErrorState
import ir.braranix.app.coreui.screen.contract.UiEvent

@Composable
fun <EVENT : UiEvent> ScreenStateRenderer(
    isLoading: Boolean,
    error: ErrorState<EVENT>?,
    onRetry: (EVENT) -> Unit,
    content: @Composable () -> Unit,
) {
    when {
        // Loading is checked first, so a non-null error stays hidden while isLoading is true.
        isLoading -> {
            AppLoadingView(modifier = Modifier.fillMaxSize())
        }
        error != null -> {
            // When retryEvent is null, onRetry is passed as null, so the error view gets no retry
            // action. Otherwise the event is captured in a lambda that sends it back through
            // onRetry. Size fills the screen and wrapContentSize centres the view within it.
            AppErrorView(
                message = error.message,
                onRetry = error.retryEvent?.let { event -> { onRetry(event) } },
                modifier = Modifier.fillMaxSize().wrapContentSize(Alignment.Center)
            )
        }
        else -> {
            // Content is only composed when not loading and error is null.
            content()
        }
    }
}
