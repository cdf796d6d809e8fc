package ir.braranix.app.coreui.overlay.notification

import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarVisuals

/**
 * Adds an optional title to the standard SnackbarVisuals fields. It is internal, so only this
 * module builds it.
 */
internal class TitledSnackbarVisuals(
    title: String?,
    message: String,
    actionLabel: String?,
    withDismissAction: Boolean,
    duration: SnackbarDuration
) : SnackbarVisuals {
    override val actionLabel: String? = actionLabel
    override val duration: SnackbarDuration = duration
    override val message: String = message
    override val withDismissAction: Boolean = withDismissAction
    val title: String? = title
}
