package ir.braranix.app.coreui.overlay.notification

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarData
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.SnackbarResult
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import ir.braranix.app.coreui.component.notification.AppSnackbar

/**
 * Overlay host that shows the [NotificationController]'s current notification as a snackbar,
 * aligned to the top centre of the screen.
 */
@Composable
fun NotificationHost(controller: NotificationController) {
    val state = controller.state.collectAsState().value
    val hostState = remember { SnackbarHostState() }
    // Restarts whenever any displayed field of the notification changes, so a new message replaces the shown one.
    LaunchedEffect(state.isVisible, state.message, state.actionLabel, state.withDismissAction, state.duration, state.tag, state.title) {
        // A hidden state or a missing message shows nothing and leaves the controller untouched.
        if (!state.isVisible || state.message == null) return@LaunchedEffect
        val visuals = TitledSnackbarVisuals(state.title, state.message, state.actionLabel, state.withDismissAction, state.duration)
        // onAction is not an effect key, so the callback taken from the state at launch is the one
        // run.
        val onAction = state.onAction
        // If any key changes while this suspends, the effect is cancelled, so dismiss() and
        // onAction are skipped for the replaced message.
        val result = hostState.showSnackbar(visuals)
        // Clear the controller state once the snackbar is gone.
        controller.dismiss()
        // Runs after dismiss(), so a notification raised by the action is not cleared straight
        // away.
        if (result == SnackbarResult.ActionPerformed) onAction?.invoke()
    }

    Box(
        modifier = Modifier
            .fillMaxWidth()
            // Only the top and horizontal safe-drawing insets; the bottom is left free.
            .windowInsetsPadding(WindowInsets.safeDrawing.only(WindowInsetsSides.Top + WindowInsetsSides.Horizontal))
            .padding(horizontal = 16.dp, vertical = 6.dp),
        contentAlignment = Alignment.TopCenter,
    ) {
        SnackbarHost(
            hostState = hostState,
            // Caps the snackbar width on wide screens.
            modifier = Modifier.widthIn(max = 420.dp),
            snackbar = ComposableSingletonsNotificationHostKt.titledSnackbar,
        )
    }
}

/**
 * Renders a snackbar through the shared [AppSnackbar]. When the visuals carry a title, the title is shown
 * in bold above the message and the action label, if any, becomes a text button; otherwise the plain
 * [AppSnackbar] for the data is used.
 */
@Composable
internal fun TitledSnackbar(data: SnackbarData) {
    val visuals = data.visuals
    // Non-titled visuals, or a null title, fall back to the plain snackbar with its own action
    // handling.
    if (visuals !is TitledSnackbarVisuals || visuals.title == null) {
        AppSnackbar(snackbarData = data)
        return
    }
    val action = visuals.actionLabel
        ?.let { label ->
            @Composable {
                // Keyed on data so each new snackbar gets its own callback, while recompositions
                // of the same one reuse it.
                TextButton(onClick = remember(data) { { data.performAction() } }) {
                    Text(
                        text = label,
                        color = MaterialTheme.colorScheme.primary,
                        style = MaterialTheme.typography.labelMedium,
                    )
                }
            }
        }
    AppSnackbar(
        action = action,
        content = {
            Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                // The title is kept to one line and the message below to two, so the snackbar
                // height stays bounded.
                Text(
                    text = visuals.title,
                    style = MaterialTheme.typography.labelLarge.copy(fontWeight = FontWeight.Bold),
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )
                Text(
                    text = visuals.message,
                    style = MaterialTheme.typography.bodyMedium,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 2,
                )
            }
        },
    )
}
