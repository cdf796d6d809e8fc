/*
 * Drives a press glow from two Animatables that the gesture calls and the draw modifier share.
 * progress, from 0 to 1, sets the glow's strength, and drag holds the finger's offset from the
 * press point. Each gesture call launches short coroutines on scope. Only the draw block reads
 * these values, so animation frames redraw without recomposing. The caller attaches modifier and
 * routes pointer events to press, dragTo and release in that order.
 */
package ir.braranix.app.coreui.designsystem.glass.interaction

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.VectorConverter
import androidx.compose.animation.core.spring
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The light under a finger on a glass surface: it fades in on [press], follows [dragTo] and
 * fades out on [release]. [offset] is how far the finger has moved since the press; it springs
 * back to zero on release. When not [enabled] nothing is drawn, but progress and offset still
 * follow the finger.
 */
class InteractiveHighlight(
    private val scope: CoroutineScope,
    private val color: Color,
    private val enabled: Boolean,
) {
    private val progress = Animatable(0f)
    private val drag = Animatable(Offset.Zero, Offset.VectorConverter)
    /**
     * A plain field, not state: it changes only in press, which also starts animations that cause
     * the redraw.
     */
    private var pressPosition = Offset.Zero

    /** 0 at rest, 1 while pressed. */
    val pressProgress: Float get() = progress.value

    /** The finger's movement since the press. */
    val offset: Offset get() = drag.value

    fun press(position: Offset) {
        pressPosition = position
        // Snapping first makes a new press start at the finger, even while the previous release
        // spring is still running back.
        scope.launch { drag.snapTo(Offset.Zero) }
        scope.launch { progress.animateTo(1f, spring(stiffness = Spring.StiffnessMedium)) }
    }

    fun dragTo(position: Offset) {
        // A snap, not an animation, so the glow tracks the finger exactly. For example, a press at
        // (100,50) followed by a drag to (130,40) gives an offset of (30,-10).
        scope.launch { drag.snapTo(position - pressPosition) }
    }

    fun release() {
        scope.launch { progress.animateTo(0f, spring(stiffness = Spring.StiffnessMediumLow)) }
        // A damping ratio of 0.6 lets the offset pass zero slightly before resting.
        scope.launch { drag.animateTo(Offset.Zero, spring(dampingRatio = 0.6f, stiffness = Spring.StiffnessMediumLow)) }
    }

    /** Draws the light over the content, centred where the finger is. */
    val modifier: Modifier = Modifier.drawWithContent {
        drawContent()
        val alpha = progress.value
        // Skips drawing while fully faded. The animations run even when not enabled.
        if (enabled && alpha > 0f) {
            val center = pressPosition + drag.value
            // The smaller side of the node, kept at least 1 px so the gradient radius stays
            // positive on a zero-size node.
            val radius = size.minDimension.coerceAtLeast(1f)
            drawCircle(
                brush = Brush.radialGradient(
                    colors = listOf(color.copy(alpha = color.alpha * 0.25f * alpha), Color.Transparent),
                    center = center,
                    radius = radius,
                ),
                radius = radius,
                center = center,
            )
        }
    }
}
