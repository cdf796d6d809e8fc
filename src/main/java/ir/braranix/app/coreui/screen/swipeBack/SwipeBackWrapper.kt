/*
 * Adds an edge swipe-back gesture around screen content. A pointer handler follows a drag that
 * starts near the leading edge and slides the content by the dragged distance. Underneath, the
 * previous screen from the navigation state is drawn with a fade, scale and parallax that grow as
 * more width is revealed. SwipeBackWrapper only picks the LTR or RTL variant. While the finger is
 * down the offset lives in contentOffset; on release an Animatable carries it to full width or
 * back to zero, then the pop runs (on the full-width outcome only), contentOffset is reset and
 * onSwipeFinished is called.
 */
package ir.braranix.app.coreui.screen.swipeBack

import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.input.pointer.util.VelocityTracker
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.LayoutDirection
import ir.braranix.app.coreui.navigation.animation.PopSource
import ir.braranix.app.coreui.screen.base.ScreenControllers
import ir.braranix.app.coreui.theme.AppColors
import kotlin.math.roundToInt
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

/**
 * Wraps screen content with an edge swipe-back gesture that reveals the previous screen behind it.
 *
 * In LTR layouts the swipe goes from left to right.
 * In RTL layouts the swipe goes from right to left.
 */
@Composable
fun SwipeBackWrapper(
    controllers: ScreenControllers,
    enabled: Boolean = true,
    canPop: () -> Boolean = { true },
    onPop: (() -> Unit)? = null,
    onSwipeFinished: () -> Unit = {},
    edgeWidthPx: Float = 108f,
    triggerThresholdFraction: Float = 0.30f,
    velocityThreshold: Float = 1800f,
    touchSlopPx: Float = 12f,
    content: @Composable () -> Unit,
) {
    val layoutDirection = LocalLayoutDirection.current
    val isRtl = layoutDirection == LayoutDirection.Rtl

    // The branch is chosen per composition; the two branches are separate call sites, so a
    // direction change composes the other variant with freshly remembered state.
    if (isRtl) {
        SwipeBackWrapperRtl(
            enabled = enabled,
            canPop = canPop,
            onPop = onPop,
            controllers = controllers,
            onSwipeFinished = onSwipeFinished,
            edgeWidthPx = edgeWidthPx,
            triggerThresholdFraction = triggerThresholdFraction,
            velocityThreshold = velocityThreshold,
            touchSlopPx = touchSlopPx,
            content = content
        )
    } else {
        SwipeBackWrapperLtr(
            enabled = enabled,
            canPop = canPop,
            onPop = onPop,
            controllers = controllers,
            onSwipeFinished = onSwipeFinished,
            edgeWidthPx = edgeWidthPx,
            triggerThresholdFraction = triggerThresholdFraction,
            velocityThreshold = velocityThreshold,
            touchSlopPx = touchSlopPx,
            content = content
        )
    }
}

@Composable
private fun SwipeBackWrapperLtr(
    enabled: Boolean,
    canPop: () -> Boolean,
    onPop: (() -> Unit)?,
    controllers: ScreenControllers,
    onSwipeFinished: () -> Unit,
    edgeWidthPx: Float,
    triggerThresholdFraction: Float,
    velocityThreshold: Float,
    touchSlopPx: Float,
    content: @Composable () -> Unit,
) {
    // Holds the offset only during the release animation; while it runs it overrides contentOffset
    // in activeDrag and blocks new gestures.
    val deferredTransitionProgress = remember { Animatable(0f) }
    // canPop and onPop are not pointerInput keys, so the long-lived gesture coroutine reads them
    // through updated state to see the latest lambdas.
    val currentCanPop = rememberUpdatedState(canPop)
    val currentOnPop = rememberUpdatedState(onPop)
    // Live finger offset in px, kept within 0..width by the gesture loop.
    val contentOffset = remember { mutableFloatStateOf(0f) }
    // Set by onSizeChanged; it stays 0 before the first measure, which keeps revealFraction at 0
    // and makes every gesture return early.
    val containerWidth = remember { mutableFloatStateOf(0f) }
    val layoutDirection = LocalLayoutDirection.current
    val isRtl = layoutDirection == LayoutDirection.Rtl

    val activeDrag = if (deferredTransitionProgress.isRunning) {
        deferredTransitionProgress.value
    } else {
        contentOffset.floatValue
    }

    // Example: width 1080 and a drag of 324 give a revealFraction of 0.3.
    val revealFraction = if (containerWidth.floatValue > 0f) {
        (activeDrag / containerWidth.floatValue).coerceIn(0f, 1f)
    } else {
        0f
    }
    // At revealFraction 0.3 on width 1080: alpha 0.30 + 0.21 = 0.51, scale 0.9895, shift 0.7 ×
    // 86.4 = 60 px, all easing toward 1, 1 and 0.
    val previewAlpha = 0.30f + (revealFraction * 0.70f)
    val previewScale = 0.985f + (revealFraction * 0.015f)
    val previewShift = ((1f - revealFraction) * (containerWidth.floatValue * 0.08f)).roundToInt()
    // SwipeBackWrapper only calls this variant outside RTL, so this is -previewShift: the preview
    // starts shifted left and slides to 0 as the reveal completes.
    val previewOffsetPx = if (isRtl) previewShift else -previewShift
    val currentScreenOffsetPx = if (isRtl) {
        -activeDrag.roundToInt()
    } else {
        activeDrag.roundToInt()
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(AppColors.background)
            .onSizeChanged { containerWidth.floatValue = it.width.toFloat() }
    ) {

        // The previous screen is composed only while there is an offset, so at rest it is not
        // composed at all.
        if (activeDrag > 0f) {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .offset { IntOffset(previewOffsetPx, 0) }
                    .graphicsLayer {
                        alpha = previewAlpha
                        scaleX = previewScale
                        scaleY = previewScale
                    }
            ) {
                // Content of the previous screen sees LocalIsSwipeBackPreview as true while drawn
                // here; a null previousScreen leaves only the background visible.
                CompositionLocalProvider(LocalIsSwipeBackPreview provides true) {
                    val previousScreen = controllers.navigationStateReader.previousScreen()
                    previousScreen?.Content()
                }
            }
        }

        // Declared after the preview, so the current screen draws on top of it.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .pointerInput(enabled, containerWidth.floatValue, layoutDirection, edgeWidthPx, triggerThresholdFraction, velocityThreshold) {
                    // enabled is a key, so flipping it restarts this block; while false the box
                    // has no gesture handler.
                    if (!enabled) return@pointerInput
                    // Gives a scope for launch, so the release animation runs while
                    // awaitEachGesture goes on to wait for the next gesture.
                    coroutineScope {
                        awaitEachGesture {
                            // requireUnconsumed = false lets the swipe start even if a child
                            // already consumed the down.
                            val down = awaitFirstDown(requireUnconsumed = false)
                            val width = containerWidth.floatValue
                            // Only a touch that starts at the left edge can start a swipe back
                            if (down.position.x > edgeWidthPx || width <= 0f ||
                                deferredTransitionProgress.isRunning || !currentCanPop.value()
                            ) {
                                // Returning ends this gesture; awaitEachGesture waits for all
                                // pointers to lift before starting again.
                                return@awaitEachGesture
                            }
                            val velocityTracker = VelocityTracker()
                            velocityTracker.addPosition(down.uptimeMillis, down.position)
                            var totalDrag = 0f
                            var dragging = false
                            while (true) {
                                // Only the first pointer is followed; the loop ends when it leaves
                                // the event or lifts.
                                val change = awaitPointerEvent().changes.firstOrNull { it.id == down.id } ?: break
                                if (!change.pressed) break
                                // Deltas are summed with sign, so moving back to the left reduces
                                // totalDrag and may take it below zero.
                                totalDrag += change.position.x - change.previousPosition.x
                                velocityTracker.addPosition(change.uptimeMillis, change.position)
                                // With slop 12 the finger must travel more than 12 px rightward;
                                // until then events are not consumed, so children still receive
                                // them.
                                if (!dragging && totalDrag > touchSlopPx) {
                                    dragging = true
                                }
                                if (dragging) {
                                    // Example with width 1080: a totalDrag of -20 gives 0, and
                                    // 1200 gives 1080.
                                    contentOffset.floatValue = totalDrag.coerceIn(0f, width)
                                    change.consume()
                                }
                            }
                            // Taps and moves that never passed the slop leave no offset and start
                            // no animation.
                            if (!dragging) return@awaitEachGesture
                            val releaseOffset = contentOffset.floatValue
                            val velocity = velocityTracker.calculateVelocity().x
                            // With width 1080 and fraction 0.30, releasing at 324 px or more pops;
                            // a rightward fling of at least 1800 px/s pops from any offset.
                            val shouldPop = releaseOffset >= width * triggerThresholdFraction ||
                                velocity >= velocityThreshold
                            launch {
                                // Starts the animation from the release offset, so the screen does
                                // not jump when activeDrag switches source.
                                deferredTransitionProgress.snapTo(releaseOffset)
                                if (shouldPop) {
                                    // animateTo suspends until the screen reaches full width, so
                                    // the pop below runs only after that.
                                    deferredTransitionProgress.animateTo(width)
                                    // onPop runs only after the screen has fully slid off;
                                    // without one, the navigation stack is popped.
                                    currentOnPop.value?.invoke() ?: controllers.navigation.pop(PopSource.Gesture)
                                } else {
                                    // A release that is neither far nor fast enough springs the
                                    // screen back to 0 and does not pop.
                                    deferredTransitionProgress.animateTo(0f)
                                }
                                // Once the animation ends, activeDrag reads contentOffset again,
                                // so it is cleared for the next gesture.
                                contentOffset.floatValue = 0f
                                // Called for both the pop and the cancel outcome, after the
                                // animation has finished.
                                onSwipeFinished()
                            }
                        }
                    }
                }
                .offset { IntOffset(currentScreenOffsetPx, 0) }
                .background(AppColors.background)
        ) {
            content()
        }
    }
}

/**
 * Same state and rendering as the LTR variant. Here the edge test, drag delta and velocity are
 * mirrored when the layout is RTL, so the swipe starts at the right edge and moves leftward.
 */
@Composable
private fun SwipeBackWrapperRtl(
    enabled: Boolean,
    canPop: () -> Boolean,
    onPop: (() -> Unit)?,
    controllers: ScreenControllers,
    onSwipeFinished: () -> Unit,
    edgeWidthPx: Float,
    triggerThresholdFraction: Float,
    velocityThreshold: Float,
    touchSlopPx: Float,
    content: @Composable () -> Unit,
) {
    val deferredTransitionProgress = remember { Animatable(0f) }
    val currentCanPop = rememberUpdatedState(canPop)
    val currentOnPop = rememberUpdatedState(onPop)
    val contentOffset = remember { mutableFloatStateOf(0f) }
    val containerWidth = remember { mutableFloatStateOf(0f) }
    val layoutDirection = LocalLayoutDirection.current
    val isRtl = layoutDirection == LayoutDirection.Rtl

    val activeDrag = if (deferredTransitionProgress.isRunning) {
        deferredTransitionProgress.value
    } else {
        contentOffset.floatValue
    }

    val revealFraction = if (containerWidth.floatValue > 0f) {
        (activeDrag / containerWidth.floatValue).coerceIn(0f, 1f)
    } else {
        0f
    }
    val previewAlpha = 0.30f + (revealFraction * 0.70f)
    val previewScale = 0.985f + (revealFraction * 0.015f)
    val previewShift = ((1f - revealFraction) * (containerWidth.floatValue * 0.08f)).roundToInt()
    // Modifier.offset mirrors x in RTL, so a negative value places the preview to the physical
    // right, easing to 0 as the reveal grows.
    val previewOffsetPx = if (isRtl) -previewShift else previewShift
    // Positive offset; because Modifier.offset mirrors in RTL, the content moves physically left
    // as the drag grows.
    val currentScreenOffsetPx = activeDrag.roundToInt()

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(AppColors.background)
            .onSizeChanged { containerWidth.floatValue = it.width.toFloat() }
    ) {

        if (activeDrag > 0f) {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .offset { IntOffset(previewOffsetPx, 0) }
                    .graphicsLayer {
                        alpha = previewAlpha
                        scaleX = previewScale
                        scaleY = previewScale
                    }
            ) {
                CompositionLocalProvider(LocalIsSwipeBackPreview provides true) {
                    val previousScreen = controllers.navigationStateReader.previousScreen()
                    previousScreen?.Content()
                }
            }
        }

        Box(
            modifier = Modifier
                .fillMaxSize()
                .pointerInput(enabled, containerWidth.floatValue, layoutDirection, edgeWidthPx, triggerThresholdFraction, velocityThreshold) {
                    if (!enabled) return@pointerInput
                    coroutineScope {
                        awaitEachGesture {
                            val down = awaitFirstDown(requireUnconsumed = false)
                            val width = containerWidth.floatValue
                            // In RTL the swipe starts at the right edge, otherwise at the left edge
                            val outsideEdge = if (isRtl) {
                                // With width 1080 and edge 108, the down must land at x 972 or
                                // more.
                                down.position.x < width - edgeWidthPx
                            } else {
                                down.position.x > edgeWidthPx
                            }
                            // Same gate as LTR: no width yet, a running release animation, or
                            // canPop returning false also ends the gesture.
                            if (outsideEdge || width <= 0f || deferredTransitionProgress.isRunning || !currentCanPop.value()) {
                                return@awaitEachGesture
                            }
                            val velocityTracker = VelocityTracker()
                            velocityTracker.addPosition(down.uptimeMillis, down.position)
                            var totalDrag = 0f
                            var dragging = false
                            while (true) {
                                val change = awaitPointerEvent().changes.firstOrNull { it.id == down.id } ?: break
                                if (!change.pressed) break
                                val delta = change.position.x - change.previousPosition.x
                                // Flipped in RTL so leftward movement grows totalDrag: a move from
                                // x 1000 to 900 adds +100.
                                totalDrag += if (isRtl) -delta else delta
                                velocityTracker.addPosition(change.uptimeMillis, change.position)
                                if (!dragging && totalDrag > touchSlopPx) {
                                    dragging = true
                                }
                                if (dragging) {
                                    // The offset stays positive in both directions; the sign is
                                    // handled by the mirrored offset modifier.
                                    contentOffset.floatValue = totalDrag.coerceIn(0f, width)
                                    change.consume()
                                }
                            }
                            if (!dragging) return@awaitEachGesture
                            val releaseOffset = contentOffset.floatValue
                            val rawVelocity = velocityTracker.calculateVelocity().x
                            // Flipped like the delta, so a leftward fling in RTL is compared with
                            // velocityThreshold as a positive speed.
                            val velocity = if (isRtl) -rawVelocity else rawVelocity
                            val shouldPop = releaseOffset >= width * triggerThresholdFraction ||
                                velocity >= velocityThreshold
                            launch {
                                // Continues from where the finger left the screen, as in the LTR
                                // variant.
                                deferredTransitionProgress.snapTo(releaseOffset)
                                if (shouldPop) {
                                    deferredTransitionProgress.animateTo(width)
                                    // Runs only after the full-width animation; onPop, if given,
                                    // replaces the navigation pop.
                                    currentOnPop.value?.invoke() ?: controllers.navigation.pop(PopSource.Gesture)
                                } else {
                                    deferredTransitionProgress.animateTo(0f)
                                }
                                // Cleared after either outcome so the next gesture starts from 0.
                                contentOffset.floatValue = 0f
                                onSwipeFinished()
                            }
                        }
                    }
                }
                .offset { IntOffset(currentScreenOffsetPx, 0) }
                .background(AppColors.background)
        ) {
            content()
        }
    }
}
