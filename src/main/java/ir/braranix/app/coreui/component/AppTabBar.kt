/*
 * Draws the app's tab navigation in three forms: a bottom bar, a vertical side rail, and a layout
 * that places a bar over screen content. The bottom bar becomes a liquid-glass tab strip only when
 * a glass backdrop is available; otherwise it falls back to a plain glass surface with evenly
 * spaced icon-label buttons. AppGlassBottomBarLayout records the content into a layer and provides
 * it as LocalAppGlassBackdrop to the bar it hosts, which is how that backdrop becomes available.
 * The rail and the fallback bar share TabIconLabel, and every variant draws icons and count badges
 * through TabIconWithBadge. Selection is index-based: callers pass selectedIndex and receive the
 * tapped index in onSelect.
 */
package ir.braranix.app.coreui.component

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.kyant.backdrop.backdrops.layerBackdrop
import com.kyant.backdrop.backdrops.rememberLayerBackdrop
import ir.braranix.app.coreui.component.navigation.BackdropOptions
import ir.braranix.app.coreui.component.navigation.LiquidBottomTab
import ir.braranix.app.coreui.component.navigation.LiquidBottomTabs
import ir.braranix.app.coreui.designsystem.glass.AppGlassComponent
import ir.braranix.app.coreui.designsystem.glass.AppGlassQuality
import ir.braranix.app.coreui.designsystem.glass.LocalAppGlassBackdrop
import ir.braranix.app.coreui.designsystem.glass.LocalAppGlassQuality
import ir.braranix.app.coreui.designsystem.glass.isAppGlassEnabled
import ir.braranix.app.coreui.sound.rememberPopClick
import ir.braranix.app.coreui.sound.rememberPopSelect
import ir.braranix.app.coreui.theme.AppColors

/**
 * Panel tint for the glass tab strip; copy keeps the base colour but sets alpha to 0.20, so the
 * sampled content behind still shows through.
 */
val PanelContainerColor = Color(0xFF0F2B48).copy(alpha = 0.20f)

@Composable
fun AppBottomTabBar(
    tabs: List<AppTabSpec>,
    selectedIndex: Int,
    onSelect: (Int) -> Unit,
    modifier: Modifier = Modifier,
) {
    val backdrop = LocalAppGlassBackdrop.current
    // Glass needs both a backdrop to sample and the per-component flag; if either is missing, the
    // else branch draws the fixed-height fallback instead.
    val glassEnabled = backdrop != null && isAppGlassEnabled(AppGlassComponent.BottomBar)

    if (glassEnabled) {
        // Forces full glass quality for this subtree, whatever quality an ancestor provided.
        CompositionLocalProvider(LocalAppGlassQuality provides AppGlassQuality.Full) {
            // The wrapped callback is what LiquidBottomTabs receives as onTabSelected.
            val guardedSelect = rememberPopSelect(onSelect)
            // tabsCount comes from tabs.size so it matches the number of LiquidBottomTab children
            // emitted below. navigationBarsPadding comes before the 16dp paddings, so those
            // margins are added on top of the system navigation inset.
            LiquidBottomTabs(
                selectedTabIndex = { selectedIndex },
                onTabSelected = guardedSelect,
                backdrop = backdrop,
                tabsCount = tabs.size,
                modifier = modifier
                    .fillMaxWidth()
                    .navigationBarsPadding()
                    .padding(horizontal = 16.dp)
                    .padding(bottom = 16.dp),
                options = BackdropOptions(2.dp, 24.dp, 32.dp),
                panelColor = PanelContainerColor,
            ) {
                tabs.forEachIndexed { index, tab ->
                    val selected = index == selectedIndex
                    // The same tint goes to the icon and the label, so a selected tab switches
                    // both to the theme primary colour.
                    val tint = if (selected) MaterialTheme.colorScheme.primary else Color.White
                    LiquidBottomTab(
                        onClick = { onSelect(index) },
                        selected = selected,
                    ) {
                        TabIconWithBadge(tab, tint, iconSize = 24.dp)
                        Text(
                            tab.labelFa,
                            color = tint,
                            maxLines = 1,
                            style = MaterialTheme.typography.labelMedium.copy(fontWeight = FontWeight.Bold),
                        )
                    }
                }
            }
        }
    } else {
        // Fallback path: a fixed 72dp height, and unlike the glass path it applies no
        // navigation-bar inset of its own.
        AppGlassSurface(
            modifier = modifier
                .fillMaxWidth()
                .height(72.dp),
        ) {
            // SpaceEvenly gives equal gaps before, between and after the tabs; four tabs get five
            // equal gaps.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 12.dp),
                horizontalArrangement = Arrangement.SpaceEvenly,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                tabs.forEachIndexed { index, tab ->
                    TabIconLabel(
                        tab = tab,
                        selected = index == selectedIndex,
                        onClick = { onSelect(index) },
                    )
                }
            }
        }
    }
}

@Composable
fun AppGlassBottomBarLayout(
    bar: @Composable (Modifier) -> Unit,
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit,
) {
    // Captured here and painted first inside the layer, so the recorded backdrop has the app
    // background beneath the content.
    val background = AppColors.background
    val backdrop = LocalAppGlassBackdrop.current
    // Content is recorded into a layer so the bar can render glass over it.
    val layer = if (backdrop != null) {
        // A layer is created only when an outer backdrop already exists; with none, content is
        // drawn directly and no recording takes place.
        rememberLayerBackdrop {
            drawRect(background)
            drawContent()
        }
    } else {
        null
    }
    Box(modifier = modifier) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .then(if (layer != null) Modifier.layerBackdrop(layer) else Modifier),
        ) {
            content()
        }
        // When no layer was made, this re-provides the inherited value (null on that path), so
        // AppBottomTabBar takes its non-glass branch.
        CompositionLocalProvider(
            LocalAppGlassBackdrop provides (layer ?: LocalAppGlassBackdrop.current),
        ) {
            // The bar is drawn after the content, so it sits on top. The bar must apply the
            // aligned modifier it is given. Content is not padded for the bar and extends beneath
            // it.
            bar(Modifier.align(Alignment.BottomCenter))
        }
    }
}

@Composable
fun AppSideTabRail(
    tabs: List<AppTabSpec>,
    selectedIndex: Int,
    onSelect: (Int) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Fixed 104dp width; each label is limited to one line within it.
    AppGlassSurface(
        modifier = modifier.width(104.dp),
    ) {
        // spacedBy with CenterVertically keeps 20dp gaps and centres the whole group vertically
        // rather than stacking it from the top.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 8.dp, vertical = 20.dp),
            verticalArrangement = Arrangement.spacedBy(20.dp, Alignment.CenterVertically),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            tabs.forEachIndexed { index, tab ->
                TabIconLabel(
                    tab = tab,
                    selected = index == selectedIndex,
                    onClick = { onSelect(index) },
                    modifier = Modifier.fillMaxWidth(),
                )
            }
        }
    }
}

@Composable
private fun TabIconLabel(
    tab: AppTabSpec,
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // clickable comes before padding, so the 4dp vertical padding is part of the touch target.
    Column(
        modifier = modifier
            .clickable(onClick = rememberPopClick(onClick))
            .padding(vertical = 4.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // A selected icon takes the background colour so it contrasts with the accent circle drawn
        // behind it.
        val tint = if (selected) AppColors.background else AppColors.textSecondary
        // The 40dp circle is filled only when the tab is selected; otherwise it is transparent but
        // still reserves the space, so the layout does not shift.
        Column(
            modifier = Modifier
                .size(40.dp)
                .background(
                    if (selected) AppColors.accent else androidx.compose.ui.graphics.Color.Transparent,
                    CircleShape,
                ),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            TabIconWithBadge(tab, tint, iconSize = 20.dp)
        }
        Text(
            text = tab.labelFa,
            color = if (selected) AppColors.text else AppColors.textSecondary,
            style = MaterialTheme.typography.labelSmall,
            textAlign = TextAlign.Center,
            maxLines = 1,
        )
    }
}

@Composable
private fun TabIconWithBadge(tab: AppTabSpec, tint: Color, iconSize: androidx.compose.ui.unit.Dp) {
    Box(contentAlignment = Alignment.Center) {
        AppIcon(
            icon = tab.icon,
            modifier = Modifier.size(iconSize),
            tint = tint,
        )
        // Counts of zero or below show no badge.
        if (tab.badgeCount > 0) {
            // Caps the text, for example 7 gives "7" and 150 gives "99+".
            val label = if (tab.badgeCount > 99) "99+" else tab.badgeCount.toString()
            // The offset nudges the badge past the icon's top-right corner without changing the
            // layout size. The 16dp minimum keeps single digits circular, and the horizontal
            // padding lets "99+" stretch into a pill.
            Box(
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .offset(x = 10.dp, y = (-6).dp)
                    .defaultMinSize(minWidth = 16.dp, minHeight = 16.dp)
                    .background(MaterialTheme.colorScheme.error, CircleShape)
                    .padding(horizontal = 4.dp),
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    text = label,
                    color = MaterialTheme.colorScheme.onError,
                    maxLines = 1,
                    style = MaterialTheme.typography.labelSmall.copy(
                        fontSize = 10.sp,
                        fontWeight = FontWeight.Bold,
                    ),
                )
            }
        }
    }
}
