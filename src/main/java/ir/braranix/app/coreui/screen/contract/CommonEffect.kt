/*
 * Defines shared one-time effects: Voyager navigation commands that each carry a target Screen or
 * none, and snackbar messages with Material3 display options.
 */
package ir.braranix.app.coreui.screen.contract

import androidx.compose.material3.SnackbarDuration
import cafe.adriel.voyager.core.screen.Screen

sealed interface CommonEffect : UiEffect {
    /**
     * Sealed, so a when over Navigation can be exhaustive without an else branch.
     */
    sealed interface Navigation : CommonEffect {
        data class Push(val screen: Screen) : Navigation
        data object Pop : Navigation
        data class Replace(val screen: Screen) : Navigation
        data class ReplaceAll(val screen: Screen) : Navigation
        data object PopUntilRoot : Navigation
    }

    /**
     * By default the snackbar is short and dismissible, with no action label or tag.
     */
    data class ShowToast(
        val message: String,
        val actionLabel: String? = null,
        val withDismissAction: Boolean = true,
        val duration: SnackbarDuration = SnackbarDuration.Short,
        val tag: String? = null
    ) : CommonEffect
}
