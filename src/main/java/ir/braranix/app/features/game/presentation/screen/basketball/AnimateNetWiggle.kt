/*
 * Shakes the net after a basket, jumping the wiggle to 1, then easing to 0 over 600 ms.
 */
package ir.braranix.app.features.game.presentation.screen.basketball

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween
import androidx.compose.runtime.State

internal suspend fun animateNetWiggle(
    netWiggle: Animatable<Float, AnimationVector1D>,
    ui: State<BasketballUiState>,
) {
    if (ui.value.basketCount <= 0) return
    // Snapping restarts a running wiggle from full.
    netWiggle.snapTo(1f)
    netWiggle.animateTo(0f, tween(600))
}
