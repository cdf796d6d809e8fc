/*
 * Animates the given Offset animatable to the target position over a 420 ms tween, suspending
 * until the animation ends or is cancelled.
 */
package ir.braranix.app.coreui.component.board

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector2D
import androidx.compose.animation.core.tween
import androidx.compose.ui.geometry.Offset

private suspend fun animateToTargetOffset(
    animatable: Animatable<Offset, AnimationVector2D>,
    targetOffset: Offset
) {
    animatable.animateTo(targetOffset, animationSpec = tween(420))
}
