/*
 * Draws the app's bottom tab bar in one of three ways. A list of more than five items is cut to
 * four real tabs plus an overflow tab and drawn again through a recursive call, with the remaining
 * items in a dropdown. Otherwise it draws liquid-glass tabs when a backdrop exists and the
 * bottom-bar glass flag is on, or else a Material bar inside ScreenBottomBar. Callers own the
 * selection state and always receive indices into the full list.
 */
package ir.braranix.app.coreui.component.navigation

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.material3.BottomAppBarDefaults
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.kyant.backdrop.Backdrop
import ir.braranix.app.coreui.designsystem.glass.AppGlassComponent
import ir.braranix.app.coreui.designsystem.glass.isAppGlassEnabled
import ir.braranix.app.coreui.designsystem.glass.LocalFloatingControlBackdrop
import ir.braranix.app.coreui.designsystem.menu.AppDropdownMenu
import ir.braranix.app.coreui.designsystem.scaffold.bottombar.ScreenBottomBar
import ir.braranix.app.coreui.sound.rememberPopSelect

/**
 * Unified bottom navigation: Material [NavigationBar] or liquid-glass [LiquidBottomTabs] from
 * [AppGlassComponent.BottomBar].
 *
 * More than five items are shown as the first four plus a "More" item that opens a dropdown
 * menu with the rest.
 */
@Composable
fun AppBottomNavigationBar(
    items: List<AppBottomNavigationItem>,
    selectedIndex: Int,
    onItemClick: (Int) -> Unit,
    modifier: Modifier = Modifier,
    backdrop: Backdrop? = null,
    windowInsets: WindowInsets = BottomAppBarDefaults.windowInsets,
) {
    // An explicit backdrop wins over the composition-local one. If both are null, the glass path
    // is ruled out further down.
    val resolvedBackdrop = backdrop ?: LocalFloatingControlBackdrop.current

    // --- Handle > 5 items with "More" item ---
    if (items.size > 5) {
        // Remembered so the dropdown's open state survives recomposition. It is cleared on dismiss
        // or when an entry is picked.
        val showMore = remember { mutableStateOf(false) }
        // The overflow item's own click lambda is empty because taps at index 4 are intercepted in
        // the wrapping onItemClick. The list is exactly five long, so the recursive call never
        // re-enters this branch.
        val visibleItems = items.take(4) + AppBottomNavigationItem("بیشتر") { }
        // Any selection past the fourth tab highlights the overflow tab. For example,
        // selectedIndex 6 out of 8 items becomes 4.
        val safeSelectedIndex = if (selectedIndex < 4) selectedIndex else 4

        Box(
            modifier = modifier,
            contentAlignment = Alignment.TopStart,
        ) {
            // The caller's modifier goes on the Box and not on this inner bar, so it applies once
            // to the whole stack.
            AppBottomNavigationBar(
                items = visibleItems,
                selectedIndex = safeSelectedIndex,
                onItemClick = { index ->
                    if (index == 4) showMore.value = true else onItemClick(index)
                },
                backdrop = resolvedBackdrop,
                windowInsets = windowInsets,
            )

            // The menu sits in the same TopStart Box as the bar, so it opens relative to that
            // corner.
            AppDropdownMenu(
                expanded = showMore.value,
                onDismissRequest = { showMore.value = false },
            ) {
                // The index counts from the dropped sublist, so adding 4 restores the position in
                // items. For example, the third menu entry (index 2) reports 6.
                items.drop(4).forEachIndexed { index, item ->
                    DropdownMenuItem(
                        text = { Text(item.title) },
                        onClick = {
                            showMore.value = false
                            onItemClick(index + 4)
                        },
                        leadingIcon = item.icon,
                        enabled = item.enabled,
                    )
                }
            }
        }
        return
    }
    // --- End of > 5 items handling ---

    // Empty list: nothing to show.
    if (items.isEmpty()) return

    val colors = MaterialTheme.colorScheme
    val useFloatingGlass =
        resolvedBackdrop != null && isAppGlassEnabled(AppGlassComponent.BottomBar)

    if (useFloatingGlass) {
        // Only onTabSelected receives the rememberPopSelect wrapper. Each LiquidBottomTab's own
        // onClick calls onItemClick directly.
        val popSelect = rememberPopSelect(onItemClick)
        // The non-null assertion holds because useFloatingGlass already checked the backdrop. The
        // isBlurEnabled lambda reads items[it].enabled, so it expects indices below tabsCount.
        LiquidBottomTabs(
            selectedTabIndex = { selectedIndex },
            onTabSelected = popSelect,
            backdrop = resolvedBackdrop!!,
            tabsCount = items.size,
            modifier = modifier
                .fillMaxWidth()
                .windowInsetsPadding(windowInsets)
                .padding(horizontal = 12.dp, vertical = 8.dp),
            isBlurEnabled = { items[it].enabled },
        ) {
            items.forEachIndexed { index, item ->
                LiquidBottomTab(
                    onClick = { onItemClick(index) },
                    selected = index == selectedIndex,
                    enabled = item.enabled,
                ) {
                    val selected = index == selectedIndex
                    // The disabled check comes first, so a disabled tab is dimmed to 40% alpha
                    // even when it is selected.
                    val contentColor = when {
                        !item.enabled -> colors.onSurfaceVariant.copy(alpha = 0.4f)
                        selected -> colors.primary
                        else -> colors.onSurfaceVariant
                    }
                    // Supplying the color through LocalContentColor lets both the icon slot and
                    // the label pick it up without taking their own color arguments.
                    CompositionLocalProvider(LocalContentColor provides contentColor) {
                        item.icon()
                        Text(
                            text = item.title,
                            maxLines = 1,
                            style = MaterialTheme.typography.labelSmall,
                        )
                    }
                }
            }
        }
        return
    }

    // --- Standard NavigationBar path (≤ 5 items) ---
    ScreenBottomBar(
        modifier = modifier,
        windowInsets = windowInsets,
    ) {
        // Disabled icon and text use the same 40% alpha as the glass path. The unselected text
        // color is not set here, so it keeps the NavigationBarItemDefaults value.
        items.forEachIndexed { index, item ->
            NavigationBarItem(
                selected = index == selectedIndex,
                onClick = { onItemClick(index) },
                icon = item.icon,
                enabled = item.enabled,
                label = {
                    Text(
                        text = item.title,
                        style = MaterialTheme.typography.labelSmall,
                    )
                },
                colors = NavigationBarItemDefaults.colors(
                    selectedIconColor = colors.primary,
                    selectedTextColor = colors.primary,
                    indicatorColor = colors.primaryContainer,
                    unselectedIconColor = colors.onSurfaceVariant,
                    disabledIconColor = colors.onSurfaceVariant.copy(alpha = 0.4f),
                    disabledTextColor = colors.onSurfaceVariant.copy(alpha = 0.4f),
                ),
            )
        }
    }
}
