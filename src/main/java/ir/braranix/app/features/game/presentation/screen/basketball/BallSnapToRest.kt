package ir.braranix.app.features.game.presentation.screen.basketball

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector2D
import androidx.compose.ui.geometry.Offset

// Used when a release becomes a real shot: the ball snaps straight back to its rest spot.
suspend fun snapBallToRest(ballDrag: Animatable<Offset, AnimationVector2D>) {
    // Snaps with no animation, so the offset is zero at once.
    ballDrag.snapTo(Offset.Zero)
}
