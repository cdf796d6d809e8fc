/*
 * Forwards every parameter unchanged to Material 3 AlertDialog. Only the default colours change,
 * to AppColors, so dialogs match the theme without each caller passing colours. Shape and window
 * properties keep Material's defaults. Null slots stay null, so AlertDialog leaves those areas out
 * instead of drawing empty ones.
 */
package ir.braranix.app.coreui.overlay.dialog

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.AlertDialogDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.window.DialogProperties
import ir.braranix.app.coreui.theme.AppColors

/**
 * An alert dialog in the app's colours: a confirm button, an optional dismiss button, and
 * optional icon, title and text slots.
 */
@Composable
fun AppAlertDialog(
    onDismissRequest: () -> Unit,
    confirmButton: @Composable () -> Unit,
    modifier: Modifier = Modifier,
    dismissButton: (@Composable () -> Unit)? = null,
    icon: (@Composable () -> Unit)? = null,
    title: (@Composable () -> Unit)? = null,
    text: (@Composable () -> Unit)? = null,
    shape: Shape = AlertDialogDefaults.shape,
    containerColor: Color = AppColors.surface,
    iconContentColor: Color = AppColors.accent,
    titleContentColor: Color = AppColors.text,
    textContentColor: Color = AppColors.textSecondary,
    properties: DialogProperties = DialogProperties(),
) {
    // Dismissal is not automatic. onDismissRequest only reports a back press or outside tap, and
    // the dialog stays up until the caller stops composing it. Button clicks are handled entirely
    // inside the slots the caller passes.
    AlertDialog(
        onDismissRequest = onDismissRequest,
        confirmButton = confirmButton,
        modifier = modifier,
        dismissButton = dismissButton,
        icon = icon,
        title = title,
        text = text,
        shape = shape,
        containerColor = containerColor,
        iconContentColor = iconContentColor,
        titleContentColor = titleContentColor,
        textContentColor = textContentColor,
        properties = properties,
    )
}
