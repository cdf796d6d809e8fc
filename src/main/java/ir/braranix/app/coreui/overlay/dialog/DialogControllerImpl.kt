/*
 * Holds the single current dialog in a MutableStateFlow that is exposed read-only, so only show
 * and dismiss change it.
 */
package ir.braranix.app.coreui.overlay.dialog

import androidx.compose.runtime.Composable
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class DialogControllerImpl : DialogController {

    private val _state = MutableStateFlow(DialogState())
    override val state: StateFlow<DialogState> = _state.asStateFlow()

    override fun show(
        dismissOnBackPress: Boolean,
        dismissOnClickOutside: Boolean,
        tag: String?,
        onDismissRequest: (() -> Unit)?,
        content: @Composable () -> Unit
    ) {
        // Replaces any dialog already showing, and that dialog's onDismissRequest is never called.
        _state.value = DialogState(
            isVisible = true,
            content = content,
            dismissOnBackPress = dismissOnBackPress,
            dismissOnClickOutside = dismissOnClickOutside,
            onDismissRequest = onDismissRequest,
            tag = tag
        )
    }

    override fun dismiss() {
        // Read first, because the reset below clears it from state.
        val onDismissRequest = _state.value.onDismissRequest
        _state.value = DialogState()
        // Runs after the reset, so the callback sees a hidden state and may call show again.
        onDismissRequest?.invoke()
    }
}
