package ir.braranix.app.features.game.presentation.screen.basketball

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector2D
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputChange

// Moves the ball by the finger's offset from where the drag started.
suspend fun snapBallToDrag(
    ballDrag: Animatable<Offset, AnimationVector2D>,
    change: PointerInputChange,
    down: PointerInputChange,
) {
    // The offset is measured from the touch-down point, so the ball moves with the finger without
    // jumping to it. Down (100,500), now (130,460) gives (30,-40).
    ballDrag.snapTo(change.position - down.position)
}
