/*
 * Two Compose snackbar variants draw a rounded notification that sits on frosted glass when a
 * backdrop is available, and on a solid colour with a shadow otherwise. Each variant builds a
 * candidate backdrop from the overlay snapshot, the floating-control local or the app-wide local.
 * It passes that candidate through appGlassBackdrop for the Notifications component, and whether
 * the result is null picks between the two looks. The first variant takes its message, action and
 * dismiss choice from a Material3 SnackbarData. The second puts caller-supplied slots into the
 * same layout. Both cap the width at 420.dp and place the app icon before the content.
 */
package ir.braranix.app.coreui.component.notification

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarData
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.dp

import com.kyant.shapes.RoundedRectangle

import ir.braranix.app.coreui.component.surface.AppSurface
import ir.braranix.app.coreui.designsystem.glass.AppGlassComponent
import ir.braranix.app.coreui.designsystem.glass.AppGlassStyle
import ir.braranix.app.coreui.designsystem.glass.LocalAppGlassBackdrop
import ir.braranix.app.coreui.designsystem.glass.LocalFloatingControlBackdrop
import ir.braranix.app.coreui.designsystem.glass.appGlass
import ir.braranix.app.coreui.designsystem.glass.appGlassBackdrop
import ir.braranix.app.coreui.designsystem.glass.appGlassBorderStroke
import ir.braranix.app.coreui.designsystem.glass.isAppGlassEnabled
import ir.braranix.app.coreui.designsystem.glass.rememberPreparedOverlaySnapshot
import ir.braranix.app.coreui.generated.resources.Res
import ir.braranix.app.coreui.generated.resources.fi_rr_cross_small
import ir.braranix.app.coreui.generated.resources.icon

import org.jetbrains.compose.resources.painterResource

/**
 * Glass settings shared by both snackbars; each call site copies this style with component set to
 * Notifications, so the component tag comes from the caller rather than this constructor.
 */
private val NotificationGlassStyle = AppGlassStyle(
    16.dp,
    0.dp,
    0.dp,
    0.12f,
    true,
    10.dp,
    true,
)

/**
 * Draws a SnackbarData as one row: icon and message on the left, then at most one trailing
 * control. An action label takes priority over the dismiss icon, so with actionLabel "Undo" and
 * withDismissAction true only the Undo button appears.
 */
@Composable
fun AppSnackbar(
    snackbarData: SnackbarData,
    modifier: Modifier = Modifier,
    shape: Shape = RoundedRectangle(16.dp),
    containerColor: Color = MaterialTheme.colorScheme.surfaceContainerHigh,
    contentColor: Color = MaterialTheme.colorScheme.onSurface,
) {
    // Prefer the overlay snapshot, then the floating control backdrop, then the app-wide glass backdrop
    val snapshot = rememberPreparedOverlaySnapshot(captureEnabled = isAppGlassEnabled(AppGlassComponent.Notifications))
    // appGlassBackdrop is given the chosen candidate and can still return null, so useRealGlass
    // follows its result and not merely whether a snapshot exists.
    val glassBackdrop = appGlassBackdrop(
        AppGlassComponent.Notifications,
        snapshot?.backdrop
            ?: LocalFloatingControlBackdrop.current
            ?: LocalAppGlassBackdrop.current,
    )
    val useRealGlass = glassBackdrop != null
    // This translucent surface tint is passed to appGlass as the overlay and is only used on the
    // glass path.
    val glassOverlay = MaterialTheme.colorScheme.surface.copy(alpha = 0.15f)

    // On the glass path the shadow drops to 0.dp and the container becomes primaryContainer at 0.4
    // alpha. Otherwise the caller's containerColor is drawn with a 4.dp shadow whose clip=false
    // leaves the content unclipped.
    AppSurface(
        modifier = modifier
            .widthIn(max = 420.dp)
            .then(if (useRealGlass) Modifier.appGlass(glassBackdrop, shape, glassOverlay, NotificationGlassStyle.copy(component = AppGlassComponent.Notifications)) else Modifier)
            .shadow(if (useRealGlass) 0.dp else 4.dp, shape, clip = false),
        shape = shape,
        color = if (useRealGlass) MaterialTheme.colorScheme.primaryContainer.copy(alpha = 0.4f) else containerColor,
        contentColor = contentColor,
        border = appGlassBorderStroke(
            width = 1.dp,
            color = MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.4f),
        ),
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 14.dp, vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween,
        ) {
            // weight(1f, fill = false) lets a long message shrink so the trailing button keeps its
            // width, while a short message does not stretch the row.
            Row(
                modifier = Modifier.weight(1f, fill = false),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start,
            ) {
                // The icon is decorative, so it has no content description; it is clipped to a
                // 6.dp rounded shape at 22.dp.
                Image(
                    painter = painterResource(Res.drawable.icon),
                    contentDescription = null,
                    modifier = Modifier.size(22.dp).clip(RoundedRectangle(6.dp)),
                )
                Spacer(Modifier.width(10.dp))
                Text(
                    text = snackbarData.visuals.message,
                    color = contentColor,
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
            // The null check here is what the !! on actionLabel inside the button relies on.
            if (snackbarData.visuals.actionLabel != null) {
                Spacer(Modifier.width(12.dp))
                // Keying remember on snackbarData creates a new click lambda only when a different
                // snackbar is shown, so it never calls performAction on a stale instance.
                TextButton(
                    onClick = remember(snackbarData) { { snackbarData.performAction() } },
                    modifier = Modifier.height(28.dp),
                    contentPadding = PaddingValues(horizontal = 8.dp, vertical = 0.dp),
                ) {
                    Text(
                        text = snackbarData.visuals.actionLabel!!,
                        color = MaterialTheme.colorScheme.primary,
                        style = MaterialTheme.typography.labelMedium,
                    )
                }
            } else if (snackbarData.visuals.withDismissAction) {
                Spacer(Modifier.width(8.dp))
                // This branch is reached only when no action label exists and withDismissAction is
                // true; the click calls dismiss on the current data.
                IconButton(
                    onClick = remember(snackbarData) { { snackbarData.dismiss() } },
                    modifier = Modifier.size(24.dp),
                ) {
                    Icon(
                        painter = painterResource(Res.drawable.fi_rr_cross_small),
                        contentDescription = "Dismiss",
                        modifier = Modifier.size(16.dp),
                        tint = contentColor.copy(alpha = 0.7f),
                    )
                }
            }
        }
    }
}

/**
 * Slot-based variant with the same glass resolution and frame. Unlike the data-driven one, its
 * glass path uses a fully transparent container, its vertical padding is 8.dp instead of 12.dp,
 * and the action and dismiss slots are independent, so both can appear together.
 */
@Composable
fun AppSnackbar(
    modifier: Modifier = Modifier,
    action: (@Composable () -> Unit)? = null,
    dismissAction: (@Composable () -> Unit)? = null,
    @Suppress("UNUSED_PARAMETER") actionOnNewLine: Boolean = false,
    shape: Shape = RoundedRectangle(16.dp),
    containerColor: Color = MaterialTheme.colorScheme.surfaceContainerHigh,
    contentColor: Color = MaterialTheme.colorScheme.onSurface,
    @Suppress("UNUSED_PARAMETER") actionContentColor: Color = MaterialTheme.colorScheme.primary,
    @Suppress("UNUSED_PARAMETER") dismissActionContentColor: Color = MaterialTheme.colorScheme.onSurfaceVariant,
    content: @Composable () -> Unit,
) {
    // Prefer the overlay snapshot, then the floating control backdrop, then the app-wide glass backdrop
    val snapshot = rememberPreparedOverlaySnapshot(captureEnabled = isAppGlassEnabled(AppGlassComponent.Notifications))
    // The same candidate chain and null test as the data-driven variant decide whether appGlass is
    // applied here.
    val glassBackdrop = appGlassBackdrop(
        AppGlassComponent.Notifications,
        snapshot?.backdrop
            ?: LocalFloatingControlBackdrop.current
            ?: LocalAppGlassBackdrop.current,
    )
    val useRealGlass = glassBackdrop != null
    val glassOverlay = MaterialTheme.colorScheme.surface.copy(alpha = 0.15f)

    // Under glass the container colour is Color.Transparent, so only the glass overlay tints the
    // surface. The 1.dp outline border is requested on both paths.
    AppSurface(
        modifier = modifier
            .widthIn(max = 420.dp)
            .then(if (useRealGlass) Modifier.appGlass(glassBackdrop, shape, glassOverlay, NotificationGlassStyle.copy(component = AppGlassComponent.Notifications)) else Modifier)
            .shadow(if (useRealGlass) 0.dp else 4.dp, shape, clip = false),
        shape = shape,
        color = if (useRealGlass) Color.Transparent else containerColor,
        contentColor = contentColor,
        border = appGlassBorderStroke(
            width = 1.dp,
            color = MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.4f),
        ),
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 14.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween,
        ) {
            Row(
                modifier = Modifier.weight(1f, fill = false),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start,
            ) {
                Image(
                    painter = painterResource(Res.drawable.icon),
                    contentDescription = null,
                    modifier = Modifier.size(22.dp).clip(RoundedRectangle(6.dp)),
                )
                Spacer(Modifier.width(10.dp))
                // The caller's content is placed directly after the icon spacer, inside the
                // weighted row, so it shrinks before the trailing slots do.
                content()
            }
            // Each trailing slot brings its own leading spacer. With both slots supplied the row
            // ends with a 12.dp gap, the action, an 8.dp gap, then the dismiss control.
            if (action != null) {
                Spacer(Modifier.width(12.dp))
                action()
            }
            // The dismiss slot is shown whenever it is non-null, even alongside an action, unlike
            // the data-driven variant, which shows only one.
            if (dismissAction != null) {
                Spacer(Modifier.width(8.dp))
                dismissAction()
            }
        }
    }
}
