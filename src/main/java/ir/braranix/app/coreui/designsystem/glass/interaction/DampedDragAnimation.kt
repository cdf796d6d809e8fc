/*
 * Keeps the shown value in one Animatable and the goal in snapshot state. Every call sets
 * targetValue at once, then launches a coroutine on animationScope that animates toward it.
 * Starting a new animateTo cancels the running one, so the latest call always wins, and press
 * halts motion in place. The documented order is press, then updateValue for each drag event, then
 * animateToValue on release or selection.
 */
package ir.braranix.app.coreui.designsystem.glass.interaction

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.spring
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.setValue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * A value that follows a drag with a short lag and springs to where it is sent on release, such
 * as the position of a tab bar's selection thumb in tabs.
 */
class DampedDragAnimation(
    private val animationScope: CoroutineScope,
    initialValue: Float,
) {
    /**
     * Animatable.value is backed by snapshot state, so composables that read value recompose on
     * every animation frame.
     */
    private val animatable = Animatable(initialValue)

    /** The value shown now, moving towards [targetValue]. */
    val value: Float get() = animatable.value

    /** Where the value is heading: the last value sent by [updateValue] or [animateToValue]. */
    var targetValue by mutableFloatStateOf(initialValue)
        private set

    /** A drag begins: a running settle stops where it is, so the finger takes over from there. */
    fun press() {
        animationScope.launch { animatable.stop() }
    }

    /** While dragging: follow [value] closely, without overshoot. */
    fun updateValue(value: Float) {
        targetValue = value
        animationScope.launch {
            // No bounce and high stiffness keep the value just behind the finger without
            // overshooting it.
            animatable.animateTo(value, spring(dampingRatio = Spring.DampingRatioNoBouncy, stiffness = Spring.StiffnessHigh))
        }
    }

    /** On release or a new selection: settle at [value] with a slight bounce. */
    fun animateToValue(value: Float) {
        targetValue = value
        animationScope.launch {
            // A damping ratio of 0.7 is below 1, so the value overshoots the target slightly
            // before settling.
            animatable.animateTo(value, spring(dampingRatio = 0.7f, stiffness = Spring.StiffnessMediumLow))
        }
    }
}
