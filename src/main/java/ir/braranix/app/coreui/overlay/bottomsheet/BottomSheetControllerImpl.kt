package ir.braranix.app.coreui.overlay.bottomsheet

import androidx.compose.runtime.Composable
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class BottomSheetControllerImpl : BottomSheetController {

    private val _state = MutableStateFlow(BottomSheetState())
    override val state: StateFlow<BottomSheetState> = _state.asStateFlow()

    override fun show(
        dismissOnBackPress: Boolean,
        dismissOnClickOutside: Boolean,
        tag: String?,
        onDismissRequest: (() -> Unit)?,
        content: @Composable () -> Unit,
    ) {
        // Replaces any sheet already shown, and the replaced sheet's onDismissRequest is never
        // called.
        _state.value = BottomSheetState(
            isVisible = true,
            content = content,
            dismissOnBackPress = dismissOnBackPress,
            dismissOnClickOutside = dismissOnClickOutside,
            tag = tag,
            onDismissRequest = onDismissRequest
        )
    }

    override fun dismiss() {
        // The callback is read before the reset below, which clears it, and runs after it, so a
        // sheet it shows is not reset.
        val onDismissRequest = _state.value.onDismissRequest
        _state.value = BottomSheetState()
        onDismissRequest?.invoke()
    }
}
