package ir.braranix.app.coreui.overlay.notification

import androidx.compose.material3.SnackbarData
import androidx.compose.runtime.Composable

/**
 * `ComposableSingletons` class is used to keep singleton instance of lambda.
 */
object ComposableSingletonsNotificationHostKt {

    /**
     * Every SnackbarData the host shows is drawn through TitledSnackbar by this one shared lambda.
     */
    internal val titledSnackbar: @Composable (SnackbarData) -> Unit = { data: SnackbarData ->
        TitledSnackbar(data)
    }
}
