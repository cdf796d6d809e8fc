/*
 * Wraps a Material 3 Scaffold and decides, from the glass composition locals and the per-component
 * glass checks, whether to build one shared layer backdrop. When a backdrop exists, the content
 * area is recorded into it through layerBackdrop. The top bar, bottom bar and floating button
 * slots receive it through LocalFloatingControlBackdrop. A nested scroll connection hides the
 * floating button after a downward user drag and shows it again after an upward one. A bottom
 * overlay inset read from a composition local is merged into the content insets so content can
 * clear overlays drawn above the bar.
 */
package ir.braranix.app.coreui.designsystem.scaffold

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.union
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FabPosition
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.ScaffoldDefaults
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.TopAppBarScrollBehavior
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp

import com.kyant.backdrop.backdrops.rememberLayerBackdrop
import com.kyant.backdrop.backdrops.layerBackdrop

import ir.braranix.app.coreui.designsystem.glass.AppGlassComponent
import ir.braranix.app.coreui.designsystem.glass.LocalAppGlassBackdrop
import ir.braranix.app.coreui.designsystem.glass.LocalFloatingControlBackdrop
import ir.braranix.app.coreui.designsystem.glass.AppTopBarGlassBackground
import ir.braranix.app.coreui.designsystem.glass.drawAppGlassBackground
import ir.braranix.app.coreui.designsystem.glass.isAppGlassEnabled
import ir.braranix.app.coreui.designsystem.glass.isLiquidGlassSupported

/**
 * Defaults to zero; it is merged with the caller's content insets below by union, not by addition.
 */
val LocalScreenBottomOverlayInset = compositionLocalOf { 0.dp }
/**
 * This is the default for glassTopBar, and it also gates glass for the floating button and bottom
 * bar.
 */
val LocalScreenGlassEnabled = compositionLocalOf { false }
/**
 * Provided as true only inside the liquid-glass top bar branch, so the top bar's children can tell
 * they sit on glass.
 */
val LocalScreenGlassTopBar = compositionLocalOf { false }

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ScreenScaffold(
    modifier: Modifier = Modifier,
    topBar: (@Composable (TopAppBarScrollBehavior) -> Unit)? = null,
    bottomBar: (@Composable () -> Unit)? = null,
    sideRail: (@Composable () -> Unit)? = null,
    floatingActionButton: (@Composable () -> Unit)? = null,
    floatingActionButtonPosition: FabPosition = FabPosition.Start,
    contentWindowInsets: WindowInsets = ScaffoldDefaults.contentWindowInsets,
    glassTopBar: Boolean = LocalScreenGlassEnabled.current,
    content: @Composable (PaddingValues) -> Unit,
) {
    // The same pinned behavior is handed to the topBar lambda, and its connection is attached to
    // the Scaffold modifier.
    val topAppBarScrollBehavior = TopAppBarDefaults.pinnedScrollBehavior()
    val topAppBarGlassEnabled = glassTopBar && topBar != null &&
        isAppGlassEnabled(AppGlassComponent.TopBar)
    // isLiquidGlassSupported is only consulted once top bar glass is already enabled, because &&
    // short-circuits.
    val liquidTopBarSupported = topAppBarGlassEnabled && isLiquidGlassSupported()
    val floatingControlsGlassEnabled = LocalScreenGlassEnabled.current && floatingActionButton != null &&
        isAppGlassEnabled(AppGlassComponent.FloatingButtons)
    val floatingLiquidGlassSupported = floatingControlsGlassEnabled && isLiquidGlassSupported()
    val colorScheme = MaterialTheme.colorScheme
    // The bottom bar case asks only whether glass is enabled, not whether liquid glass is
    // supported, so a backdrop can exist for the bottom bar alone.
    val needsBackdrop = liquidTopBarSupported || floatingLiquidGlassSupported ||
        (LocalScreenGlassEnabled.current && bottomBar != null && isAppGlassEnabled(AppGlassComponent.BottomBar))
    val backdrop = if (needsBackdrop) {
        // The app glass background is painted before drawContent, so the recorded layer has the
        // theme background under the screen content.
        rememberLayerBackdrop {
            drawAppGlassBackground(colorScheme)
            drawContent()
        }
    } else {
        null
    }
    var isFabVisible by remember { mutableStateOf(true) }

    // Keyed on a Boolean, so this re-runs only when the button appears or disappears, and resets
    // visibility so a newly added button is not left hidden by earlier scrolling.
    LaunchedEffect(floatingActionButton == null) {
        isFabVisible = true
    }

    // Scroll direction state tracker for smooth FAB visibility changes
    val scrollConnection = remember {
        object : NestedScrollConnection {
            private var accumulatedScroll = 0f
            /**
             * The threshold is in pixels of accumulated drag. For example, deltas of -8, -7 and -6
             * sum to -21, which reaches -20 and hides the button.
             */
            private val threshold = 20f

            override fun onPreScroll(available: Offset, source: NestedScrollSource): Offset {
                // Only direct drags count, so deltas from other sources leave the accumulator
                // untouched.
                if (source == NestedScrollSource.UserInput) {
                    accumulatedScroll += available.y
                    if (accumulatedScroll <= -threshold) {
                        // User is scrolling down (hide)
                        isFabVisible = false
                        // Resetting after each toggle means the next change needs a full 20 px in
                        // one direction again. Opposite drags cancel each other in the sum.
                        accumulatedScroll = 0f
                    } else if (accumulatedScroll >= threshold) {
                        // User is scrolling up (show)
                        isFabVisible = true
                        accumulatedScroll = 0f
                    }
                }
                // Nothing is consumed, so the content and the top bar's scroll behavior still
                // receive the whole scroll.
                return Offset.Zero
            }
        }
    }
    // With an app glass backdrop present, the Scaffold container stays transparent.
    val defaultScaffoldContainerColor = if (LocalAppGlassBackdrop.current != null) {
        Color.Transparent
    } else {
        MaterialTheme.colorScheme.background
    }

    val density = LocalDensity.current
    val bottomOverlayInset = LocalScreenBottomOverlayInset.current
    // WindowInsets takes whole pixels, so the Dp inset is rounded here.
    val bottomOverlayPadding = with(density) { bottomOverlayInset.roundToPx() }
    // union keeps the larger value on each side. A 30 px system bottom inset and a 90 px overlay
    // yield 90 px, not 120 px.
    val scaffoldContentWindowInsets = contentWindowInsets.union(WindowInsets(bottom = bottomOverlayPadding))

    Scaffold(
        modifier = modifier
            .nestedScroll(topAppBarScrollBehavior.nestedScrollConnection)
            .nestedScroll(scrollConnection),
        topBar = {
            if (liquidTopBarSupported && backdrop != null) {
                // The glass background uses matchParentSize, so it follows the size of the top bar
                // instead of giving the Box its own size.
                Box {
                    // Give top-bar controls the shared glass backdrop.
                    AppTopBarGlassBackground(
                        backdrop = backdrop,
                        modifier = Modifier.matchParentSize(),
                    )
                    CompositionLocalProvider(
                        LocalScreenGlassTopBar provides true,
                        LocalFloatingControlBackdrop provides backdrop,
                    ) {
                        topBar?.invoke(topAppBarScrollBehavior)
                    }
                }
            } else {
                topBar?.invoke(topAppBarScrollBehavior)
            }
        },
        bottomBar = {
            CompositionLocalProvider(LocalFloatingControlBackdrop provides backdrop) {
                bottomBar?.invoke()
            }
        },
        floatingActionButton = {
            AnimatedVisibility(
                visible = isFabVisible && floatingActionButton != null,
                enter = fadeIn(animationSpec = tween(220), initialAlpha = .0f) +
                    slideInVertically(animationSpec = tween(220), initialOffsetY = { it / 2 }),
                exit = fadeOut(animationSpec = tween(180), targetAlpha = .0f) +
                    slideOutVertically(animationSpec = tween(180), targetOffsetY = { it / 2 }),
            ) {
                CompositionLocalProvider(
                    LocalFloatingControlBackdrop provides backdrop.takeIf { floatingLiquidGlassSupported },
                ) {
                    floatingActionButton?.invoke()
                }
            }
        },
        floatingActionButtonPosition = floatingActionButtonPosition,
        containerColor = defaultScaffoldContainerColor,
        contentColor = colorScheme.onBackground,
        contentWindowInsets = scaffoldContentWindowInsets,
    ) { padding ->
        Row(
            modifier = Modifier.fillMaxSize(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            // The side rail sits left of the content in the Row, and the Scaffold padding passed
            // to content is not reduced by the rail's width.
            sideRail?.invoke()
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .then(
                        if (backdrop != null) {
                            // Only the content area is recorded into the backdrop, so the bars and
                            // button render over it.
                            Modifier.layerBackdrop(backdrop)
                        } else {
                            Modifier
                        },
                    ),
            ) {
                // The Scaffold padding, including the merged bottom overlay inset, is passed on
                // unchanged, and content must apply it itself.
                content(padding)
            }
        }
    }
}
