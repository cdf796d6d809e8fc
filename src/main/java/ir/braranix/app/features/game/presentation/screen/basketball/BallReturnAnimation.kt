package ir.braranix.app.features.game.presentation.screen.basketball

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector2D
import androidx.compose.animation.core.LinearOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.ui.geometry.Offset

// Short ease-out back to the rest spot after a release too weak to shoot.
suspend fun animateBallReturn(ballDrag: Animatable<Offset, AnimationVector2D>) {
    // Offset.Zero is the rest spot, since the ball is placed at rest plus this offset. The return
    // takes 200 ms.
    ballDrag.animateTo(Offset.Zero, tween(durationMillis = 200, easing = LinearOutSlowInEasing))
}
