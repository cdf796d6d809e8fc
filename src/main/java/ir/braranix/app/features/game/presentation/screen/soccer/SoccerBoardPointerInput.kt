/*
 * Turns a press and drag near one of the first seat's pieces into a shot. Each press picks the
 * nearest such piece within two piece radii. It then streams the drag vector, clamped to a
 * fraction of the pitch width, into the shared dragSlot and dragVec states for drawing. Release
 * clears those states and passes any strong enough pull to onShoot in pitch axes.
 */
package ir.braranix.app.features.game.presentation.screen.soccer

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import ir.braranix.app.shared.engine.games.soccer.SoccerConfig
import kotlin.math.hypot

/**
 * Drag-to-shoot gesture: a press near one of the first seat's pieces arms a drag,
 * and releasing it fires [onShoot] with the pull-back vector scaled to max power.
 */
internal class SoccerBoardPointerInput(
    private val canAim: Boolean,
    private val topInset: Float,
    private val bottomInset: Float,
    private val uiRef: State<SoccerUiState>,
    private val onShoot: (Int, Float, Float) -> Unit,
    private val dragSlot: MutableIntState,
    private val dragVec: MutableState<Offset>,
) : PointerInputEventHandler {

    override suspend fun PointerInputScope.invoke() {
        if (!canAim) return
        awaitEachGesture {
            val down = awaitFirstDown(requireUnconsumed = false)
            val layout = pitchLayout(size.width.toFloat(), size.height.toFloat(), topInset, bottomInset, uiRef.value.flip)
            val bodies = uiRef.value.bodies
            val seat = uiRef.value.seats[0]

            var best = -1
            var bestDist = Float.MAX_VALUE
            // Find the first seat's piece closest to the press point.
            run {
                val hit = layout.len(SoccerConfig.PIECE_RADIUS) * 2f
                for (p in 0 until SoccerConfig.PIECES_PER_TEAM) {
                    val idx = SoccerConfig.pieceIndex(seat, p)
                    val b = bodies.getOrNull(idx) ?: continue
                    val s = layout.at(b.x, b.y)
                    val d = hypot(down.position.x - s.x, down.position.y - s.y)
                    if (d < bestDist) { bestDist = d; best = p }
                }
                // Ending the gesture here leaves the drag states untouched and the press
                // unconsumed.
                if (best < 0 || bestDist > hit) return@awaitEachGesture
            }

            val idx = SoccerConfig.pieceIndex(seat, best)
            val origin = layout.at(bodies[idx].x, bodies[idx].y)
            // With a 1000 px wide pitch, maxLen is 340 px.
            val maxLen = layout.width * 0.34f // full stretch = max power

            down.consume()
            dragSlot.intValue = best
            dragVec.value = Offset.Zero

            while (true) {
                val event = awaitPointerEvent()
                val c = event.changes.firstOrNull { it.id == down.id }
                // The loop ends when the first pointer lifts or disappears, which counts as the
                // release.
                if (c == null || !c.pressed) break
                var v = c.position - origin
                val mag = hypot(v.x, v.y)
                // Longer vectors are rescaled to exactly maxLen, so power never exceeds 1.
                if (mag > maxLen) v *= (maxLen / mag)
                dragVec.value = v
                c.consume()
            }

            val v = dragVec.value
            val power = hypot(v.x, v.y) / maxLen
            // States are cleared before the power check, so the aim line disappears even for
            // cancelled pulls.
            dragSlot.intValue = -1
            dragVec.value = Offset.Zero
            // Weaker drags cancel: 60 px of a 340 px stretch gives about 0.18, so nothing fires.
            if (power >= 0.22f) {
                // The shot goes opposite the drag; convert screen axes to pitch axes
                // following the layout's mirroring.
                val wx = -v.x / maxLen
                val wy = -v.y / maxLen
                val flip = uiRef.value.flip
                // Unflipped, x keeps its sign and y is negated, because screen y grows downward
                // while pitch y is inverted. Flipped, only x is negated, matching PitchLayout.
                onShoot(best, if (flip) -wx else wx, if (!flip) -wy else wy)
            }
        }
    }
}
