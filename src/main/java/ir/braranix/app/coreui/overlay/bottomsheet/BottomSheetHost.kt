/*
 * Renders the sheet described by the controller's state, recomposing whenever that state changes,
 * and routes the sheet's dismissal requests back to the controller.
 */
package ir.braranix.app.coreui.overlay.bottomsheet

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheetProperties
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun BottomSheetHost(controller: BottomSheetController) {
    val state = controller.state.collectAsState().value

    if (state.isVisible) {
        // Back press, outside tap and swipe-down all call dismiss, which resets state and then
        // runs the stored onDismissRequest callback.
        AppModalBottomSheet(
            onDismissRequest = controller::dismiss,
            properties = ModalBottomSheetProperties(
                shouldDismissOnBackPress = state.dismissOnBackPress,
                shouldDismissOnClickOutside = state.dismissOnClickOutside,
            ),
            content = {
                state.content?.invoke()
            }
        )
    }
}
