/*
 * Paints a looping diagonal shimmer behind a component while a flag is set. An infinite transition
 * drives one offset value. The draw phase reads that value to move a
 * surfaceVariant–surface–surfaceVariant gradient band across an area clipped to the given shape.
 */
package ir.braranix.app.coreui.component.loading

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Shape

@Composable
fun Modifier.appShimmer(
    visible: Boolean,
    shape: Shape,
    durationMillis: Int = 1_200,
): Modifier {
    // No shimmer work at all when not visible.
    if (!visible) return this

    val transition = rememberInfiniteTransition(label = "app_shimmer_transition")
    // Moves linearly from -300 to 1300 over durationMillis, then jumps back to -300, so the band
    // keeps a constant speed and always enters from the top-left.
    val translation by transition.animateFloat(
        initialValue = -300f,
        targetValue = 1300f,
        animationSpec = infiniteRepeatable(
            animation = tween(durationMillis = durationMillis, easing = LinearEasing),
            repeatMode = RepeatMode.Restart,
        ),
        label = "app_shimmer_translate",
    )
    val base = MaterialTheme.colorScheme.surfaceVariant
    val highlight = MaterialTheme.colorScheme.surface

    // Clipping comes before drawBehind so the gradient stays inside the shape.
    return this
        .clip(shape)
        .drawBehind {
            // The animated value is read inside the draw lambda, so each frame only triggers a
            // redraw.
            val t = translation
            drawRect(
                brush = Brush.linearGradient(
                    colors = listOf(base, highlight, base),
                    start = Offset(t - 300f, t - 300f),
                    end = Offset(t, t),
                ),
            )
        }
}
