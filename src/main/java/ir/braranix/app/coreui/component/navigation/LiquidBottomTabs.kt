/*
 * Builds a glass tab bar with a selection thumb that slides between equal-width tabs. A
 * DampedDragAnimation holds the thumb position in tab units, 0 being the first tab, and the
 * thumb's offset multiplies it by the measured tab width. A LaunchedEffect keeps that position in
 * step with the selected index, and a DragModifierHandler, installed as the Row's pointerInput,
 * drives drags from the same shared state. The caller's lambdas reach both through
 * rememberUpdatedState holders, so new lambdas never restart them. LiquidBottomTab supplies each
 * equal-weight, clickable tab cell.
 */
package ir.braranix.app.coreui.component.navigation

import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import com.kyant.backdrop.Backdrop
import com.kyant.shapes.Capsule
import ir.braranix.app.coreui.component.selection.GlassSelectionThumb
import ir.braranix.app.coreui.designsystem.glass.AppGlassStyle
import ir.braranix.app.coreui.designsystem.glass.appGlass
import ir.braranix.app.coreui.designsystem.glass.interaction.DampedDragAnimation
import ir.braranix.app.coreui.designsystem.glass.interaction.InteractiveHighlight
import kotlin.math.roundToInt
import kotlin.math.tanh

/**
 * A glass tab bar over [backdrop]: [tabsCount] equal tabs from [content] (each a [LiquidBottomTab])
 * and a glass thumb under the selected one. The thumb can be dragged across the tabs; releasing it
 * selects the tab under it unless [isBlurEnabled] says that tab is off.
 */
@Composable
fun LiquidBottomTabs(
    selectedTabIndex: () -> Int,
    onTabSelected: (Int) -> Unit,
    backdrop: Backdrop,
    tabsCount: Int,
    modifier: Modifier = Modifier,
    options: BackdropOptions = BackdropOptions(),
    panelColor: Color = Color.White.copy(alpha = 0.12f),
    isBlurEnabled: (Int) -> Boolean = { true },
    content: @Composable RowScope.() -> Unit,
) {
    // This scope is cancelled when the bar leaves composition and keys the remembered animation
    // and highlight, so they live exactly as long as the bar.
    val animationScope = rememberCoroutineScope()
    // These holders, not the raw lambdas, go to the sync effect and the drag handler, which keep
    // reading .value; a new selectedTabIndex, isBlurEnabled or onTabSelected from recomposition
    // reaches them without a restart.
    val selectedIndex = rememberUpdatedState(selectedTabIndex)
    val tabEnabled = rememberUpdatedState(isBlurEnabled)
    val onSelected = rememberUpdatedState(onTabSelected)
    // Keyed only on the scope, so the initial value is taken once and later selections arrive
    // through the sync effect. The clamp keeps the start in 0..tabsCount-1, and coerceAtLeast(0)
    // keeps that range valid with no tabs: selected 5 of 3 tabs starts at 2f, -1 starts at 0f, and
    // any index with 0 tabs starts at 0f.
    val dampedDragAnimation = remember(animationScope) {
        DampedDragAnimation(
            animationScope = animationScope,
            initialValue = selectedTabIndex().coerceIn(0, (tabsCount - 1).coerceAtLeast(0)).toFloat(),
        )
    }
    // A white highlight that is always on; its modifier is chained last on the bar below.
    val interactiveHighlight = remember(animationScope) {
        InteractiveHighlight(scope = animationScope, color = Color.White, enabled = true)
    }
    // Both are handed to the drag handler; offsetAnimation also drives the bar's sideways give in
    // graphicsLayer.
    val dragValue = remember { mutableFloatStateOf(0f) }
    val offsetAnimation = remember { Animatable(0f) }
    // A key of the drag handler, so a change of layout direction rebuilds it.
    val isLtr = LocalLayoutDirection.current == LayoutDirection.Ltr
    val shape = Capsule()

    // The thumb follows every later change of the selection, whoever made it.
    LaunchedEffect(dampedDragAnimation, tabsCount) {
        // Restarted when tabsCount changes, so syncing runs against the current count; with no
        // tabs nothing is synced, since no index would be valid.
        if (tabsCount > 0) SyncSelectedIndexToTabs(tabsCount, selectedIndex, dampedDragAnimation).sync()
    }

    // The tanh keeps the give below 8dp however far the drag goes: with a 400px bar, an offset of
    // 200px gives 8dp × tanh(0.5) ≈ 3.7dp and 1200px gives about 8dp. coerceAtLeast(1f) avoids
    // dividing by a zero width before the first layout, and reading offsetAnimation inside the
    // layer block redraws the layer without recomposing. The clip follows the layer, so the glass
    // moves with it.
    BoxWithConstraints(
        modifier = modifier
            .height(64.dp)
            .graphicsLayer {
                // The bar gives a little under an overdrag and springs back on release.
                translationX = 8.dp.toPx() * tanh(offsetAnimation.value / size.width.coerceAtLeast(1f))
            }
            .clip(shape)
            .appGlass(
                backdrop = backdrop,
                shape = shape,
                color = panelColor,
                style = AppGlassStyle.Bar.copy(
                    blurRadius = options.radius,
                    refractionHeight = options.refractionHeight,
                    refractionAmount = options.refractionAmount,
                ),
            )
            .then(interactiveHighlight.modifier),
    ) {
        // With zero or negative tabsCount the glass bar draws empty: this return comes before the
        // division by tabsCount and skips the thumb and the content.
        if (tabsCount <= 0) return@BoxWithConstraints
        // Each tab's share of the measured width, e.g. 360px across 4 tabs gives 90px; the
        // weighted LiquidBottomTabs split the Row the same way only when content emits exactly
        // tabsCount of them.
        val tabWidthPx = constraints.maxWidth.toFloat() / tabsCount
        // The dp value sizes the thumb; the offset below uses the pixel value.
        val tabWidth = with(LocalDensity.current) { tabWidthPx.toDp() }

        // The thumb sits at value × tabWidthPx: with 90px tabs, 1.5f puts it at 135px, halfway
        // between the second and third tab. The offset lambda reads the value during placement, so
        // the moving thumb causes no recomposition, and the 4dp padding insets it within its tab.
        GlassSelectionThumb(
            backdrop = backdrop,
            color = Color.White.copy(alpha = 0.2f),
            enabled = true,
            interactionSource = remember { MutableInteractionSource() },
            modifier = Modifier
                .width(tabWidth)
                .fillMaxHeight()
                .padding(4.dp)
                // offset follows the layout direction, so tab 0 is at the start edge either way.
                .offset { IntOffset((dampedDragAnimation.value * tabWidthPx).roundToInt(), 0) },
        )
        // The handler is both the pointerInput key and its block, so any change of these keys,
        // e.g. a new tab width after a resize, builds a new handler and restarts pointer input;
        // the state holders it captures stay the same objects and need no key.
        val dragHandler = remember(dampedDragAnimation, interactiveHighlight, tabsCount, tabWidthPx, isLtr) {
            DragModifierHandler(
                tabsCount = tabsCount,
                dampedDragAnimation = dampedDragAnimation,
                interactiveHighlight = interactiveHighlight,
                selectedIndex = selectedIndex,
                dragValue = dragValue,
                animationScope = animationScope,
                tabEnabled = tabEnabled,
                onSelected = onSelected,
                offsetAnimation = offsetAnimation,
                tabWidth = tabWidthPx,
                isLtr = isLtr,
            )
        }
        // The drag input sits on the Row that holds all tabs, and the RowScope lets each
        // LiquidBottomTab take its weight.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .fillMaxHeight()
                .pointerInput(key1 = dragHandler, block = dragHandler),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
            content = content,
        )
    }
}

/**
 * One tab of [LiquidBottomTabs]: an equal share of the bar with its [content] stacked and centred.
 * A disabled tab is dimmed and takes no clicks.
 */
@Composable
fun RowScope.LiquidBottomTab(
    onClick: () -> Unit,
    selected: Boolean,
    enabled: Boolean = true,
    content: @Composable ColumnScope.() -> Unit,
) {
    // weight(1f) gives every tab the same share, matching the thumb's width when there are
    // tabsCount tabs. clip comes before clickable so the click ripple stays inside the capsule,
    // and the alpha after it dims only the content of a disabled tab.
    Column(
        modifier = Modifier
            .weight(1f)
            .fillMaxHeight()
            .clip(Capsule())
            .clickable(enabled = enabled, onClick = onClick)
            .alpha(if (enabled) 1f else 0.4f),
        verticalArrangement = Arrangement.spacedBy(2.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
        content = content,
    )
}
