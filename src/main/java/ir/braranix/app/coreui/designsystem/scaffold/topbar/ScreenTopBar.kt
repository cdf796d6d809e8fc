/*
 * Draws a screen's top app bar inside a surface and picks a small or large bar from the size
 * argument. When glass is enabled for the top bar and either the scaffold flag or a backdrop is
 * present, the bar's colors and the surface become transparent. A collapsed style passes the
 * caller's scroll behavior to the bar, and its overlap fraction drives an animated elevation that
 * glass mode forces to zero. A private helper stacks the title above an optional subtitle.
 */
@file:OptIn(ExperimentalMaterial3Api::class)

package ir.braranix.app.coreui.designsystem.scaffold.topbar

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarColors
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.TopAppBarScrollBehavior
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import ir.braranix.app.coreui.component.navigation.AppLargeTopAppBar
import ir.braranix.app.coreui.component.navigation.AppTopAppBar
import ir.braranix.app.coreui.component.surface.AppSurface
import ir.braranix.app.coreui.designsystem.glass.AppGlassComponent
import ir.braranix.app.coreui.designsystem.glass.LocalAppGlassBackdrop
import ir.braranix.app.coreui.designsystem.glass.LocalFloatingControlBackdrop
import ir.braranix.app.coreui.designsystem.glass.isAppGlassEnabled
import ir.braranix.app.coreui.designsystem.scaffold.LocalScreenGlassTopBar

@Composable
fun ScreenTopBar(
    title: String,
    subtitle: String? = null,
    modifier: Modifier = Modifier,
    size: TopBarSize = TopBarSize.Regular,
    style: TopBarStyle = TopBarStyle.Default,
    navigationIcon: @Composable () -> Unit = {},
    colors: TopAppBarColors = TopAppBarDefaults.topAppBarColors(),
    actions: @Composable RowScope.() -> Unit = {},
) {
    // Glass applies when enabled and either the scaffold requests it or a backdrop is available
    val isGlass = isAppGlassEnabled(AppGlassComponent.TopBar) &&
            (LocalScreenGlassTopBar.current ||
                    (LocalFloatingControlBackdrop.current ?: LocalAppGlassBackdrop.current) != null)

    // Both the resting and the scrolled container colors are cleared, so the backdrop shows
    // through before and after scrolling, and every other color from the caller is kept.
    val glassColors = if (isGlass) {
        colors.copy(containerColor = Color.Transparent, scrolledContainerColor = Color.Transparent)
    } else colors

    // The Default style gives no scroll behavior, so the bar stays fixed and collapsed is always
    // false.
    val scrollBehavior: TopAppBarScrollBehavior? = when (style) {
        TopBarStyle.Default -> null
        is TopBarStyle.Collapsed -> style.scrollBehavior
    }

    // Keying remember on scrollBehavior rebuilds the derived state when the behavior changes;
    // derivedStateOf recomposes readers only when the boolean flips, not on every scroll frame.
    val collapsed by remember(scrollBehavior) {
        derivedStateOf {
            // For example, an overlap of 0.005 gives false and 0.2 gives true; a null behavior or
            // state falls back to 0, which gives false.
            val fraction = scrollBehavior?.state?.overlappedFraction ?: 0f
            fraction > 0.01f
        }
    }
    // Animates toward 4.dp when content scrolls under the bar and back to 0.dp when it returns.
    val elevation by animateDpAsState(
        targetValue = if (collapsed) 4.dp else 0.dp
    )

    // In glass mode the animation still runs, but its value is ignored, so the transparent surface
    // never casts a shadow.
    val appliedElevation: Dp = if (isGlass) 0.dp else elevation

    // The same value feeds both tonal and shadow elevation, so both rise and fall together.
    AppSurface(
        color = if (isGlass) Color.Transparent else MaterialTheme.colorScheme.onPrimary,
        tonalElevation = appliedElevation,
        shadowElevation = appliedElevation
    ) {
        when (size) {
            TopBarSize.Small -> {
                AppTopAppBar(
                    title = { CreateTitle(title, subtitle) },
                    modifier = modifier,
                    navigationIcon = navigationIcon,
                    actions = actions,
                    colors = glassColors,
                    scrollBehavior = scrollBehavior
                )
            }

            // Regular and Large both use the large bar with identical arguments, so they render
            // the same.
            TopBarSize.Regular -> {
                AppLargeTopAppBar(
                    title = { CreateTitle(title, subtitle) },
                    modifier = modifier,
                    navigationIcon = navigationIcon,
                    actions = actions,
                    colors = glassColors,
                    scrollBehavior = scrollBehavior
                )
            }

            TopBarSize.Large -> {
                AppLargeTopAppBar(
                    title = { CreateTitle(title, subtitle) },
                    modifier = modifier,
                    navigationIcon = navigationIcon,
                    actions = actions,
                    colors = glassColors,
                    scrollBehavior = scrollBehavior
                )
            }
        }
    }
}

@Composable
private fun CreateTitle(title: String, subtitle: String?) {
    // The title and subtitle stack top-down and are aligned to the start edge.
    Column(
        modifier = Modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = title,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.titleLarge
        )

        // A null subtitle leaves only the bold title.
        subtitle?.let {
            Text(
                text = it,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall
            )
        }
    }
}
