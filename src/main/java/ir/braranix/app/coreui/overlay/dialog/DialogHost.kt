/*
 * Collects the controller's state and composes its content only while isVisible is true.
 */
package ir.braranix.app.coreui.overlay.dialog

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue

@Composable
fun DialogHost(controller: DialogController) {
    val state by controller.state.collectAsState()

    if (state.isVisible) {
        state.content?.invoke()
    }
}
