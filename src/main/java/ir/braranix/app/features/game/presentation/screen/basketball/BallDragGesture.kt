package ir.braranix.app.features.game.presentation.screen.basketball

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector2D
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import ir.braranix.app.features.game.presentation.FlickTracker
import ir.braranix.app.shared.engine.games.basketball.Shot
import ir.braranix.app.shared.engine.games.basketball.shotFromPull
import kotlin.math.abs
import kotlin.math.asin
import kotlin.math.hypot
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.launch

/**
 * Handles one gesture per call and returns on release or on a touch that is ignored.
 */
internal suspend fun AwaitPointerEventScope.handleBallDrag(
    rest: Offset,
    touchRadiusPx: Float,
    dragScope: CoroutineScope,
    ballDrag: Animatable<Offset, AnimationVector2D>,
    maxFlickPx: Float,
    camera: CourtCamera,
    onShoot: (Shot) -> Unit,
    dragging: MutableState<Boolean>,
) {
    // Accepts a down even if another handler already consumed it.
    val down = awaitFirstDown(requireUnconsumed = false)
    // A touch far from the ball and above it does not pick the ball up.
    val farFromPerch = hypot(down.position.x - rest.x, down.position.y - rest.y) > touchRadiusPx * 2f
    val abovePerch = down.position.y < rest.y
    // A touch is ignored only when it is both more than twice the touch radius away and above the
    // rest spot.
    if (farFromPerch && abovePerch) return
    dragging.value = true
    down.consume()
    val tracker = FlickTracker()
    tracker.add(down.uptimeMillis, down.position)
    while (true) {
        val event = awaitPointerEvent()
        val change = event.changes.firstOrNull { it.id == down.id }
        // A pointer that is no longer reported counts as a release.
        if (change == null || !change.pressed) {
            // Release: the upward speed decides how hard, the sideways speed which way.
            val dragOffset = ballDrag.value
            var endVelocity = tracker.velocity()
            val upwardSpeed = endVelocity.y
            // Screen y grows downward, so an upward flick has negative velocity. A y velocity of
            // -1500 with maxFlickPx 1000 gives 1.5, which is clamped to 1 below.
            val rawPull = -upwardSpeed / maxFlickPx
            val sideFlick = endVelocity.x / (maxFlickPx * 0.6f)
            dragging.value = false
            if (rawPull <= 0.12f) {
                // Not a real flick: ease the ball back.
                dragScope.launch { animateBallReturn(ballDrag) }
            } else {
                // Undispatched, so the snap starts before onShoot runs.
                dragScope.launch(start = CoroutineStart.UNDISPATCHED) {
                    snapBallToRest(ballDrag)
                }
                // The ball launches from the floor spot under where it was released.
                val release = camera.unproject(rest + dragOffset, 0f)
                val pull = rawPull.coerceIn(0f, 1f)
                val startX = release.x.coerceIn(-1.5f, 1.5f)
                val startY = release.y.coerceIn(0.4f, 2.6f)
                val truePull = shotFromPull(pull, 0f)
                val startProj = camera.project(startX, startY, 0f)
                // Screen-space motion of the ball over a short step of its course.
                val syStep = camera.project(startX, startY + truePull.vy * 0.02f, truePull.vz * 0.02f).y - startProj.y
                fun dx(angle: Float, step: Float): Float =
                    camera.project(startX + angle * step, startY + truePull.vy * step, truePull.vz * step).x - startProj.x
                val sxAtZero = dx(0f, 0.02f)
                val sxPerAngle = dx(1f, 0.02f) - sxAtZero
                val angleFlick = sideFlick.coerceIn(-1f, 1f)
                // The release's direction wins over the end velocity when it still pointed upward.
                val releaseDirection = tracker.releaseDirection()
                if (releaseDirection.y < -200f) endVelocity = releaseDirection
                // Aim where the finger pointed by inverting the projected course to an angle.
                val aimAngle = if (upwardSpeed < -200f && abs(sxPerAngle) > 1e-4f && abs(syStep) > 1e-4f) {
                    val fingerSx = syStep * (endVelocity.x / endVelocity.y) * 0.6f - sxAtZero
                    (asin((fingerSx / sxPerAngle / truePull.vz).coerceIn(-1f, 1f)) / 0.34906584f).coerceIn(-1f, 1f)
                } else {
                    angleFlick
                }
                onShoot(shotFromPull(pull, aimAngle).copy(startX = startX, startY = startY))
            }
            return
        }
        tracker.add(change.uptimeMillis, change.position)
        // Undispatched, so each move snaps the ball before the next event is awaited.
        dragScope.launch(start = CoroutineStart.UNDISPATCHED) {
            snapBallToDrag(ballDrag, change, down)
        }
        change.consume()
    }
}
