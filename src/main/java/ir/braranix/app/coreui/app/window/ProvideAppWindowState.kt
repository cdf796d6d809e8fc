/*
 * Classifies the window's width and publishes a matching AppWindowState to everything in content.
 * The pixel container size is converted to dp with the current density and classified by the
 * Material 3 window size class rules. The width class is then mapped to a layout tier and to a
 * choice between a bottom bar and a navigation rail.
 */
package ir.braranix.app.coreui.app.window

import androidx.compose.material3.windowsizeclass.ExperimentalMaterial3WindowSizeClassApi
import androidx.compose.material3.windowsizeclass.WindowSizeClass
import androidx.compose.material3.windowsizeclass.WindowWidthSizeClass
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalWindowInfo
import androidx.compose.ui.unit.toSize

@OptIn(ExperimentalMaterial3WindowSizeClassApi::class)
@Composable
fun ProvideAppWindowState(
    content: @Composable () -> Unit,
) {
    val density = LocalDensity.current
    val windowInfo = LocalWindowInfo.current
    // containerSize is in pixels, so density must be applied first; otherwise a dense phone screen
    // would be classed as a wide window.
    val windowSize = windowInfo.containerSize

    // For example, 1080 px at density 2.75 is about 393 dp, which is under 600 dp, so the class is
    // Compact.
    val windowSizeClass = WindowSizeClass.calculateFromSize(
        size = density.run { windowSize.toSize().toDpSize() },
    )

    // Medium and Expanded both use the rail and differ only in layoutType and the is-flags; any
    // other class falls back to Compact.
    val windowState = when (windowSizeClass.widthSizeClass) {
        WindowWidthSizeClass.Compact -> AppWindowState(
            widthSizeClass = windowSizeClass.widthSizeClass,
            layoutType = AppLayoutType.Compact,
            isCompact = true,
            isMedium = false,
            isExpanded = false,
            useBottomBar = true,
            useNavigationRail = false,
        )

        WindowWidthSizeClass.Medium -> AppWindowState(
            widthSizeClass = windowSizeClass.widthSizeClass,
            layoutType = AppLayoutType.Medium,
            isCompact = false,
            isMedium = true,
            isExpanded = false,
            useBottomBar = false,
            useNavigationRail = true,
        )

        WindowWidthSizeClass.Expanded -> AppWindowState(
            widthSizeClass = windowSizeClass.widthSizeClass,
            layoutType = AppLayoutType.Expanded,
            isCompact = false,
            isMedium = false,
            isExpanded = true,
            useBottomBar = false,
            useNavigationRail = true,
        )

        else -> AppWindowState(
            widthSizeClass = windowSizeClass.widthSizeClass,
            layoutType = AppLayoutType.Compact,
            isCompact = true,
            isMedium = false,
            isExpanded = false,
            useBottomBar = true,
            useNavigationRail = false,
        )
    }

    // Because the local is static, a new windowState recomposes the whole content tree, not just
    // the composables that read it.
    CompositionLocalProvider(
        LocalAppWindowState provides windowState,
        content = content,
    )
}
