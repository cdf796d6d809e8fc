/*
 * Wraps Material 3's small and large top app bars so whatever fills the navigation icon slot runs
 * inside NavigationIconSlot, which sets localTopBarNavigationIcon to true; title, actions, colours
 * and scroll behaviour pass straight through. A button placed in that slot can read the local to
 * adapt, while in the title, the actions and the rest of the screen it stays false.
 */
package ir.braranix.app.coreui.component.navigation

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.LargeTopAppBar
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarColors
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.TopAppBarScrollBehavior
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.ui.Modifier

/**
 * True inside a top bar's navigation icon slot, so a button there can tell it sits in the bar.
 */
val localTopBarNavigationIcon = compositionLocalOf { false }

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AppTopAppBar(
    title: @Composable () -> Unit,
    modifier: Modifier = Modifier,
    navigationIcon: @Composable () -> Unit = {},
    actions: @Composable RowScope.() -> Unit = {},
    colors: TopAppBarColors = TopAppBarDefaults.topAppBarColors(),
    scrollBehavior: TopAppBarScrollBehavior? = null,
) {
    // The slot is wrapped even for the empty default, which then provides the flag to nothing and
    // draws nothing.
    TopAppBar(
        title = title,
        modifier = modifier,
        navigationIcon = { NavigationIconSlot(navigationIcon) },
        actions = actions,
        colors = colors,
        scrollBehavior = scrollBehavior,
    )
}

/**
 * Large-title variant with the same slot wrapping; only the Material bar and its default colours
 * differ from AppTopAppBar.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AppLargeTopAppBar(
    title: @Composable () -> Unit,
    modifier: Modifier = Modifier,
    navigationIcon: @Composable () -> Unit = {},
    actions: @Composable RowScope.() -> Unit = {},
    colors: TopAppBarColors = TopAppBarDefaults.largeTopAppBarColors(),
    scrollBehavior: TopAppBarScrollBehavior? = null,
) {
    LargeTopAppBar(
        title = title,
        modifier = modifier,
        navigationIcon = { NavigationIconSlot(navigationIcon) },
        actions = actions,
        colors = colors,
        scrollBehavior = scrollBehavior,
    )
}

@Composable
private fun NavigationIconSlot(navigationIcon: @Composable () -> Unit) {
    // The local is provided only around the slot content, so its true value never reaches the
    // title or actions.
    CompositionLocalProvider(localTopBarNavigationIcon provides true, content = navigationIcon)
}
