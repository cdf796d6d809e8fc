/*
 * Shares one backdrop layer so that overlays such as dialogs, sheets, menus and notifications can
 * draw a glass effect over the app content. AppWindowBackdropHost creates a layer backdrop only
 * when it is enabled, at least one of the four glass components is on and liquid glass is
 * supported. It wraps that layer in an AppDialogBackdropSource, publishes it through
 * LocalAppDialogBackdropSource and updates its screen position on each layout.
 * rememberPreparedOverlaySnapshot reads that local and fills in a snapshot from a launched effect.
 * screenToLocalMatrix inverts a two-axis basis so screen points can be mapped into a local frame.
 */
package ir.braranix.app.coreui.designsystem.glass

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.Matrix
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionOnScreen
import com.kyant.backdrop.backdrops.layerBackdrop
import com.kyant.backdrop.backdrops.rememberLayerBackdrop
import kotlin.math.abs

/**
 * This stays null when no host is above the caller or when the host did not create a backdrop, and
 * readers then have nothing to capture.
 */
val LocalAppDialogBackdropSource =
    compositionLocalOf<AppDialogBackdropSource?> { null }

@Composable
fun rememberAppOverlaySnapshot(captureEnabled: Boolean = true): ImageBitmap? {
    return rememberPreparedOverlaySnapshot(captureEnabled)?.bitmap
}

@Composable
internal fun rememberPreparedOverlaySnapshot(captureEnabled: Boolean = true): PreparedOverlaySnapshot? {
    val backdropSource = LocalAppDialogBackdropSource.current
    val activeBackdropSource = backdropSource.takeIf { captureEnabled }
    // The state is rebuilt when the source or the flag changes. With no active source it starts as
    // a snapshot with a null bitmap, so it is ready at once. With a source it starts as null, and
    // callers get null until the effect below captures it.
    var prepared by remember(activeBackdropSource, captureEnabled) {
        mutableStateOf(
            if (activeBackdropSource == null) {
                PreparedOverlaySnapshot(null)
            } else {
                null
            }
        )
    }

    LaunchedEffect(activeBackdropSource, captureEnabled) {
        if (!captureEnabled) return@LaunchedEffect
        // This guard limits capture to once for each key set, so later recompositions keep the
        // first snapshot.
        if (prepared == null) {
            prepared = PreparedOverlaySnapshot(
                bitmap = activeBackdropSource?.snapshot(),
                origin = activeBackdropSource?.screenPosition ?: Offset.Zero,
            )
        }
    }

    return prepared
}

@Composable
fun AppModalBackdropHost(
    enabled: Boolean,
    overlays: @Composable () -> Unit = {},
    content: @Composable () -> Unit,
) {
    val colorScheme = MaterialTheme.colorScheme
    AppWindowBackdropHost(
        enabled = enabled,
        modifier = Modifier.fillMaxSize(),
        background = { drawAppGlassBackground(colorScheme) },
        overlays = overlays,
        content = content,
    )
}

@Composable
fun AppWindowBackdropHost(
    enabled: Boolean,
    modifier: Modifier = Modifier,
    background: DrawScope.() -> Unit = {},
    overlays: @Composable () -> Unit = {},
    content: @Composable () -> Unit,
) {
    val liquidGlassSupported = isLiquidGlassSupported()
    val glassSettings = LocalAppGlassSettings.current
    val components = listOf(
        AppGlassComponent.Dialogs,
        AppGlassComponent.BottomSheets,
        AppGlassComponent.Menus,
        AppGlassComponent.Notifications,
    )
    val backdropSettings = if (
        enabled &&
        components.any(glassSettings::isEnabled) && liquidGlassSupported
    ) rememberLayerBackdrop {
        background()
        drawContent()
    } else null
    // The source is keyed on the layer backdrop, so it is replaced only when the backdrop itself
    // changes.
    val backdropSource = remember(backdropSettings) {
        backdropSettings?.let(::AppDialogBackdropSource)
    }

    CompositionLocalProvider(
        LocalAppDialogBackdropSource provides backdropSource,
    ) {
        Box(
            modifier = modifier
                .onGloballyPositioned { coordinates ->
                    backdropSource?.screenPosition = coordinates.positionOnScreen()
                }
                .then(
                    if (backdropSource != null && backdropSource.captureRequests > 0) {
                        Modifier.layerBackdrop(backdropSource.layer)
                    } else {
                        Modifier
                    },
                ),
            contentAlignment = Alignment.TopStart,
            propagateMinConstraints = true,
        ) {
            content()
        }
        // Overlays sit outside the recorded Box, so they are not drawn into the backdrop they
        // sample.
        overlays()
    }
}

// Inverts the 2D basis given by the axes; returns null when the basis is degenerate or not finite.
fun screenToLocalMatrix(
    topLeft: Offset,
    xAxis: Offset,
    yAxis: Offset,
    origin: Offset,
): Matrix? {
    // This is the determinant of the basis. For example, xAxis (2,0) and yAxis (0,2) give 4, so
    // the inverse scale below is 0.5 on each axis.
    val screenAreaX = xAxis.x * yAxis.y - yAxis.x * xAxis.y
    // A NaN fails every comparison, so the negated check rejects both NaN and infinity, and the
    // second check rejects near-zero areas.
    if (
        !(abs(screenAreaX) <= Float.MAX_VALUE) ||
        abs(screenAreaX) < 0.000001f
    ) {
        return null
    }

    return Matrix().apply {
        values[0] = yAxis.y / screenAreaX
        values[1] = -xAxis.y / screenAreaX
        values[4] = -yAxis.x / screenAreaX
        values[5] = xAxis.x / screenAreaX
        // The translation terms apply the inverse basis to origin minus topLeft. For example,
        // origin (10,6) with topLeft (0,0) at scale 0.5 gives (5,3).
        val originInWindow = origin - topLeft
        values[12] = values[0] * originInWindow.x + values[4] * originInWindow.y
        values[13] = values[1] * originInWindow.x + values[5] * originInWindow.y
    }
}
