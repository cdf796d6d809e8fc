/*
 * Turns horizontal drags on a tab bar into a fractional tab position that drives a damped
 * indicator animation, a pressed highlight and a pixel offset. A drag starts at the current
 * selected index. Each step adds the distance moved, measured in tab widths, and clamps it to the
 * tab range. On end, the position rounds to the nearest tab, or stays on the current selection if
 * that tab is disabled. End and cancel both release the highlight and spring the offset back to
 * zero.
 */
package ir.braranix.app.coreui.component.navigation

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.spring
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.State
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import ir.braranix.app.coreui.designsystem.glass.interaction.DampedDragAnimation
import ir.braranix.app.coreui.designsystem.glass.interaction.InteractiveHighlight
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * tabsCount must be at least 1, because coerceIn(0, tabsCount - 1) throws IllegalArgumentException
 * when the range is empty.
 */
internal class DragModifierHandler(
    private val tabsCount: Int,
    private val dampedDragAnimation: DampedDragAnimation,
    private val interactiveHighlight: InteractiveHighlight,
    private val selectedIndex: State<() -> Int>,
    private val dragValue: MutableFloatState,
    private val animationScope: CoroutineScope,
    private val tabEnabled: State<(Int) -> Boolean>,
    private val onSelected: State<(Int) -> Unit>,
    private val offsetAnimation: Animatable<Float, AnimationVector1D>,
    private val tabWidth: Float,
    private val isLtr: Boolean,
) : PointerInputEventHandler {
    /**
     * detectHorizontalDragGestures keeps suspending while the pointer input scope is alive and
     * handles one drag after another. The State-wrapped lambdas are read at each event, so the
     * current ones are used.
     */
    override suspend fun PointerInputScope.invoke() {
        detectHorizontalDragGestures(
            onDragStart = {
                dragValue::value.set(
                    selectedIndex.value.invoke().coerceIn(0, tabsCount - 1).toFloat()
                )
                dampedDragAnimation.press()
                interactiveHighlight.press(it)
            },
            onDragEnd = {
                interactiveHighlight.release()
                var targetIndex =
                    Math.round(dragValue.value).coerceIn(0, tabsCount - 1)
                if (!tabEnabled.value.invoke(targetIndex)) {
                    // Example: a drag that ends at 2.6 rounds to tab 3. If tab 3 is disabled, the
                    // target falls back to the clamped selected index, say 1, and the indicator
                    // animates back there.
                    targetIndex = selectedIndex.value.invoke().coerceIn(0, tabsCount - 1)
                }
                dampedDragAnimation.animateToValue(targetIndex.toFloat())
                if (targetIndex != selectedIndex.value.invoke()) {
                    // The comparison uses the unclamped selected index, so with 4 tabs and a
                    // selection of 7, a target of 3 still reports a selection.
                    onSelected.value.invoke(targetIndex)
                }
                animationScope.launch {
                    // The drag callbacks are not suspending, so this launch is needed to run the
                    // animation. spring(1f, 300f, 0.5f) is critically damped with stiffness 300
                    // and stops within 0.5 of zero.
                    offsetAnimation.animateTo(
                        0f,
                        spring(1f, 300f, 0.5f)
                    )
                }
            },
            onDragCancel = {
                interactiveHighlight.release()
                dampedDragAnimation.animateToValue(
                    selectedIndex.value
                        .invoke()
                        .coerceIn(0, tabsCount - 1)
                        .toFloat()
                )
                animationScope.launch {
                    // Cancel never reports a selection; the indicator returns to the clamped
                    // current index.
                    offsetAnimation.animateTo(
                        0f,
                        spring(1f, 300f, 0.5f)
                    )
                }
            },
            onHorizontalDrag = { change, dragAmount ->
                change.consume()
                interactiveHighlight.dragTo(change.position)
                // Drag distance is converted to tabs; direction is mirrored in right-to-left layouts
                dragValue::value.set(
                    (dragValue.value + dragAmount / tabWidth * (if (isLtr) 1f else -1f)).coerceIn(
                        0f,
                        (tabsCount - 1).toFloat()
                    )
                )
                dampedDragAnimation.updateValue(dragValue.value)
                animationScope.launch {
                    // The offset adds the raw pixel dragAmount, which is neither clamped nor
                    // mirrored for right-to-left layouts, unlike dragValue.
                    offsetAnimation.snapTo(offsetAnimation.value + dragAmount)
                }
            }
        )
    }
}
