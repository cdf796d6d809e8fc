package ir.braranix.app.coreui.screen.swipeBack

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.Spring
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
import kotlin.ranges.coerceIn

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
    override suspend operator fun PointerInputScope.invoke() {
        if (!enabled) return
        while (true) {
            val result = awaitPointerEventScope {
                // Downs already consumed by child content still start tracking here, so the edge
                // check alone decides whether a swipe can begin.
                val down = awaitFirstDown(requireUnconsumed = false)
                // A zero width means layout is not measured yet, and the threshold and RTL edge
                // both depend on it.
                if (!enabled || !canPop() || widthPx.floatValue <= 0f) {
                    return@awaitPointerEventScope null
                }
                // Only gestures that begin at the leading edge may swipe back
                val startedAtEdge = if (isRtl) {
                    down.position.x >= (widthPx.floatValue - edgeWidthPx)
                } else {
                    down.position.x <= edgeWidthPx
                }
                if (!startedAtEdge) return@awaitPointerEventScope null

                var localDragOffset = 0f
                val velocityTracker = VelocityTracker()
                var totalHorizontalDelta = 0f
                var totalVerticalDelta = 0f
                var reachedSlop = false
                var isDraggingBack = false

                while (true) {
                    val event = awaitPointerEvent()
                    // Only the finger from the first down drives the swipe.
                    val change = event.changes.firstOrNull { it.id == down.id } ?: continue
                    if (!change.pressed) {
                        // Lifting before the gesture was accepted yields no result, so nothing is
                        // animated or reset.
                        if (!isDraggingBack) return@awaitPointerEventScope null
                        val velocity = velocityTracker.calculateVelocity().x
                        // Makes positive velocity mean "toward back" in both layout directions,
                        // matching the sign of the threshold.
                        val normalizedVelocity = if (isRtl) -velocity else velocity
                        // Pops if dragged past the width fraction or flung fast enough toward
                        // back. With width 1000 and fraction 0.3, releasing at 300px or beyond
                        // pops.
                        val shouldFinish =
                            localDragOffset >= widthPx.floatValue * triggerThresholdFraction ||
                                normalizedVelocity >= velocityThreshold
                        return@awaitPointerEventScope SwipeBackResult(shouldPop = shouldFinish)
                    }

                    val delta = change.positionChange()
                    val dragDelta = if (isRtl) -delta.x else delta.x
                    totalHorizontalDelta += delta.x
                    totalVerticalDelta += delta.y
                    velocityTracker.addPosition(change.uptimeMillis, change.position)

                    if (!reachedSlop) {
                        val movedEnough =
                            abs(totalHorizontalDelta) > touchSlopPx ||
                                abs(totalVerticalDelta) > touchSlopPx
                        if (!movedEnough) continue
                        // Vertical-dominant or wrong-direction movement abandons the gesture so
                        // scrolling content keeps it.
                        val horizontalDominant = abs(totalHorizontalDelta) > abs(totalVerticalDelta)
                        val directionAllowed = if (isRtl) totalHorizontalDelta < 0f else totalHorizontalDelta > 0f
                        if (!horizontalDominant || !directionAllowed) {
                            return@awaitPointerEventScope null
                        }
                        isDraggingBack = true
                        reachedSlop = true
                    }

                    if (isDraggingBack) {
                        // Clamped to [0, width]; dragging back past the start rests at 0.
                        localDragOffset = (localDragOffset + dragDelta)
                            .coerceIn(0f, widthPx.floatValue)
                        dragOffset.floatValue = localDragOffset
                        // Consumed only once this handler owns the drag, so children stop
                        // receiving it from then on.
                        change.consume()
                    }
                }
            }

            if (result == null) continue
            // Starts the settle animation from where the finger left off.
            animatedOffset.snapTo(dragOffset.floatValue)
            if (result.shouldPop) {
                animatedOffset.animateTo(
                    targetValue = widthPx.floatValue,
                    animationSpec = spring(
                        stiffness = Spring.StiffnessHigh,
                    ),
                )
                if (onPop != null) {
                    onPop.invoke()
                } else {
                    controllers.navigation.pop(PopSource.Gesture)
                }
                onSwipeFinished()
                // Reset after the pop so the next screen starts unshifted.
                dragOffset.floatValue = 0f
                animatedOffset.snapTo(0f)
            } else {
                animatedOffset.animateTo(
                    targetValue = 0f,
                    animationSpec = spring(
                        stiffness = Spring.StiffnessHigh,
                    ),
                )
                dragOffset.floatValue = 0f
            }
        }
    }
}
