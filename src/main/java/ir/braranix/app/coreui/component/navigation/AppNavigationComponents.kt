/*
 * Wraps the Material 3 navigation bar and rail so that, when a glass backdrop is available and the
 * container color is not fully transparent, the appGlass modifier draws the container in place of
 * Material's own surface. Each composable resolves a backdrop from the composition locals through
 * appGlassBackdrop, tagged with its own component kind. It then applies one glass condition to the
 * modifier, the container color and, for the bar, the tonal elevation. When that condition is
 * false, every argument passes through unchanged.
 */
package ir.braranix.app.coreui.component.navigation

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarDefaults
import androidx.compose.material3.NavigationRail
import androidx.compose.material3.NavigationRailDefaults
import androidx.compose.material3.contentColorFor
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.kyant.shapes.RoundedRectangle

import ir.braranix.app.coreui.designsystem.glass.AppGlassComponent
import ir.braranix.app.coreui.designsystem.glass.AppGlassStyle
import ir.braranix.app.coreui.designsystem.glass.LocalAppGlassBackdrop
import ir.braranix.app.coreui.designsystem.glass.LocalFloatingControlBackdrop
import ir.braranix.app.coreui.designsystem.glass.appGlass
import ir.braranix.app.coreui.designsystem.glass.appGlassBackdrop

/**
 * The glass condition (backdrop not null and container alpha above 0) is written out three times
 * below. All three copies must stay identical, or the bar could draw the glass layer and an opaque
 * Material container together. For example, a container alpha of 0 skips the glass and keeps the
 * caller's elevation.
 */
@Composable
fun AppNavigationBar(
    modifier: Modifier = Modifier,
    containerColor: Color = NavigationBarDefaults.containerColor,
    contentColor: Color = MaterialTheme.colorScheme.contentColorFor(containerColor),
    tonalElevation: Dp = NavigationBarDefaults.Elevation,
    windowInsets: WindowInsets = NavigationBarDefaults.windowInsets,
    content: @Composable RowScope.() -> Unit,
) {
    // Prefers the floating control backdrop and falls back to the app-wide glass backdrop.
    val glassBackdrop = appGlassBackdrop(
        component = AppGlassComponent.BottomBar,
        backdrop = LocalFloatingControlBackdrop.current ?: LocalAppGlassBackdrop.current,
    )
    // On the glass path the container becomes transparent and the elevation 0.dp, so Material
    // paints no fill or tonal tint over the glass.
    NavigationBar(
        modifier = if (glassBackdrop != null && containerColor.alpha > 0f) {
            // The glass layer is chained onto the caller's modifier rather than replacing it,
            // using a 24.dp rounded shape tinted with the caller's container color.
            modifier.appGlass(
                backdrop = glassBackdrop,
                shape = RoundedRectangle(24.dp),
                color = containerColor,
                style = AppGlassStyle.Bar,
            )
        } else {
            // Without glass, the caller's modifier, color and elevation reach NavigationBar
            // untouched.
            modifier
        },
        containerColor = if (glassBackdrop != null && containerColor.alpha > 0f) Color.Transparent else containerColor,
        contentColor = contentColor,
        tonalElevation = if (glassBackdrop != null && containerColor.alpha > 0f) 0.dp else tonalElevation,
        windowInsets = windowInsets,
        content = content,
    )
}

/**
 * Follows the same glass logic as the bar, but uses the Sidebars component and the Sidebar style.
 * It takes no tonal elevation parameter, so only the container color is switched to transparent.
 */
@Composable
fun AppNavigationRail(
    modifier: Modifier = Modifier,
    containerColor: Color = NavigationRailDefaults.ContainerColor,
    contentColor: Color = androidx.compose.material3.contentColorFor(containerColor),
    header: (@Composable ColumnScope.() -> Unit)? = null,
    windowInsets: WindowInsets = NavigationRailDefaults.windowInsets,
    content: @Composable ColumnScope.() -> Unit,
) {
    // Prefers the floating control backdrop and falls back to the app-wide glass backdrop.
    val glassBackdrop = appGlassBackdrop(
        component = AppGlassComponent.Sidebars,
        backdrop = LocalFloatingControlBackdrop.current ?: LocalAppGlassBackdrop.current,
    )
    NavigationRail(
        modifier = if (glassBackdrop != null && containerColor.alpha > 0f) {
            // Tints the glass with the caller's container color inside the same 24.dp rounded
            // shape that the bar uses.
            modifier.appGlass(
                backdrop = glassBackdrop,
                shape = RoundedRectangle(24.dp),
                color = containerColor,
                style = AppGlassStyle.Sidebar,
            )
        } else {
            // Without glass, the rail keeps the caller's modifier and container color.
            modifier
        },
        containerColor = if (glassBackdrop != null && containerColor.alpha > 0f) Color.Transparent else containerColor,
        contentColor = contentColor,
        header = header,
        windowInsets = windowInsets,
        content = content,
    )
}
