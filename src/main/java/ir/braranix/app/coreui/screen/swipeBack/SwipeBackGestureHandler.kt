/*
 * Turns an edge swipe into a back navigation. Each pass of the outer loop waits for a touch and
 * filters it by edge strip and direction, then feeds the drag into the shared dragOffset state.
 * When the finger lifts, a SwipeBackResult decides between pop and cancel. The loop then hands
 * control to animatedOffset, snapping it to the last drag value before springing it. Both offsets
 * return to zero after every committed gesture, and widthPx must be positive before any gesture
 * can arm.
 */
package ir.braranix.app.coreui.screen.swipeBack

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.spring
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.runtime.MutableFloatState
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.input.pointer.positionChange
import androidx.compose.ui.input.pointer.util.VelocityTracker

import ir.braranix.app.coreui.navigation.animation.PopSource
import ir.braranix.app.coreui.screen.base.ScreenControllers

import kotlin.math.abs

/**
 * Pointer-input handler that drives the edge-swipe pop gesture.
 *
 *  1. The gesture only arms for touches that begin within the left-edge
 *     strip (or the right-edge strip in RTL).
 *  2. The swipe has to be horizontal AND on the "pop" side; rightward
 *     for LTR, leftward for RTL. Everything else yields null.
 *  3. Once the gesture commits, the drag directly controls the card offset,
 *     and on lift the offset is spring-animated either to the full width
 *     (pop) or back to zero.
 */
internal class SwipeBackGestureHandler(
    private val enabled: Boolean,
    private val animatedOffset: Animatable<Float, AnimationVector1D>,
    private val onPop: (() -> Unit)?,
    private val controllers: ScreenControllers,
    private val onSwipeFinished: () -> Unit,
    private val canPop: () -> Boolean,
    private val isRtl: Boolean,
    private val edgeWidthPx: Float,
    private val touchSlopPx: Float,
    private val triggerThresholdFraction: Float,
    private val velocityThreshold: Float,
    private val widthPx: MutableFloatState,
    private val dragOffset: MutableFloatState,
) : PointerInputEventHandler {

    override suspend fun PointerInputScope.invoke() {
        // enabled is checked once here and again on every new touch.
        if (!enabled) return
        while (true) {
            val result = awaitPointerEventScope {
                // With requireUnconsumed = false, a down that children already consumed still
                // counts.
                val down = awaitFirstDown(requireUnconsumed = false)

                // A null result makes the outer loop skip to the next touch through the ?:
                // continue.
                if (!enabled || !canPop() || widthPx.floatValue <= 0f) return@awaitPointerEventScope null

                val touchInEdgeStrip = if (isRtl) {
                    // Example: with width 1080 and edge 40, RTL arms only for x >= 1040.
                    down.position.x >= widthPx.floatValue - edgeWidthPx
                } else {
                    down.position.x <= edgeWidthPx
                }
                if (!touchInEdgeStrip) return@awaitPointerEventScope null

                val velocityTracker = VelocityTracker()
                var offset = 0f
                var accumulatedX = 0f
                var accumulatedY = 0f
                // direction and commit are set together, exactly once, on the first event where
                // either axis exceeds the slop, so the direction test never runs again.
                var direction = false
                var commit = false

                while (true) {
                    val event = awaitPointerEvent()
                    // Events from other pointers are skipped, so only the original finger drives
                    // the drag.
                    val change = event.changes.firstOrNull { it.id == down.id } ?: continue
                    if (!change.pressed) break

                    val delta = change.positionChange()
                    val deltaX = delta.x
                    accumulatedX += deltaX
                    accumulatedY += delta.y
                    velocityTracker.addPosition(change.uptimeMillis, change.position)

                    // Example: with slop 8, an accumulated (10, 4) counts as horizontal. In LTR a
                    // rightward drag commits, while a leftward one returns null.
                    if (!direction && (abs(accumulatedX) > touchSlopPx || abs(accumulatedY) > touchSlopPx)) {
                        val horizontal = abs(accumulatedX) > abs(accumulatedY)
                        val towardPop = if (isRtl) accumulatedX < 0f else accumulatedX > 0f
                        if (!horizontal || !towardPop) {
                            return@awaitPointerEventScope null
                        } else {
                            direction = true
                            commit = true
                        }
                    }

                    if (commit) {
                        val popProgressDelta = if (isRtl) -deltaX else deltaX
                        // Movement made before commit is not added to offset. Example: with width
                        // 1080, offset stays within 0..1080, so dragging back past the start holds
                        // it at 0.
                        offset = (offset + popProgressDelta).coerceIn(0f, widthPx.floatValue)
                        dragOffset.floatValue = offset
                        // Only committed moves are consumed, so earlier movement stays available
                        // to other handlers.
                        change.consume()
                    }
                }

                if (!commit) return@awaitPointerEventScope null

                val velocity = velocityTracker.calculateVelocity().x
                // The sign is flipped in RTL so that a positive value always means toward pop.
                val velocityPop = if (isRtl) -velocity else velocity
                SwipeBackResult(
                    shouldPop = offset >= widthPx.floatValue * triggerThresholdFraction || velocityPop >= velocityThreshold,
                )
            } ?: continue

            // Snapping first makes the spring start where the finger released the card.
            animatedOffset.snapTo(dragOffset.floatValue)
            if (result.shouldPop) {
                animatedOffset.animateTo(widthPx.floatValue, spring(stiffness = 10000f))
                // A supplied onPop replaces the default navigation pop.
                onPop?.invoke() ?: controllers.navigation.pop(PopSource.Gesture)
                onSwipeFinished()
                dragOffset.floatValue = 0f
                // The card is reset after the pop so the next gesture starts from zero.
                animatedOffset.snapTo(0f)
            } else {
                animatedOffset.animateTo(0f, spring(stiffness = 10000f))
                dragOffset.floatValue = 0f
            }
        }
    }
}
