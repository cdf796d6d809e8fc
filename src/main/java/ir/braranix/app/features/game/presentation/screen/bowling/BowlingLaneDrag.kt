package ir.braranix.app.features.game.presentation.screen.bowling

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerInputChange
import ir.braranix.app.shared.engine.games.bowling.Roll
import ir.braranix.app.shared.engine.games.bowling.rollFromSpeed
import kotlin.math.atan2
import kotlin.math.sqrt

/**
 * Drag the ball down the lane to aim, fling to roll. A drag starts only on a press at or below
 * [grabTop], and a roll happens only on a fast enough fling *toward* the pins.
 */
internal suspend fun AwaitPointerEventScope.trackDrag(
    grabTop: Float,
    camera: LaneCamera,
    onRoll: (Roll) -> Unit,
    dragging: MutableState<Boolean>,
    maxX: Float,
    maxZ: Float,
    held: MutableState<Offset>,
    released: MutableState<Offset?>,
) {
    // Only a press at or below grabTop starts a drag.
    val first = awaitFirstDown(requireUnconsumed = false)
    if (first.position.y < grabTop) return
    dragging.value = true
    // Consumed so other handlers do not also react to this press.
    first.consume()
    // Finger movement is mapped onto the floor relative to the projected world origin.
    val origin = camera.project(0f, 0f, 0f).offset
    fun worldPos(change: PointerInputChange, pos: Offset): Offset {
        // Uses the finger's displacement from the first press, so the ball starts at the projected
        // origin, not under the finger.
        val floor = camera.unprojectFloor(origin + (pos - change.position))
        // Clamped to the lane: x within ±maxX, z within 0..maxZ.
        return Offset(floor.x.coerceIn(-maxX, maxX), floor.y.coerceIn(0f, maxZ))
    }
    held.value = worldPos(first, first.position)
    // Timestamped finger positions of the drag, used to estimate the fling velocity.
    val tail = arrayListOf(first.uptimeMillis to first.position)
    while (true) {
        val event = awaitPointerEvent()
        val change = event.changes.firstOrNull { it.id == first.id }
        // A lifted finger and a pointer that vanished from the event both end the drag.
        if (change == null || !change.pressed) {
            val dropped = held.value
            dragging.value = false
            val fling = fingerVelocityOnLane(tail)
            val vWorld = camera.project(dropped.x, 0f, dropped.y).offset
            val origin = camera.unprojectFloor(vWorld)
            // Steps the screen fling 0.04 ahead from the drop point and unprojects it, turning
            // screen velocity into floor velocity. For example, a fling of 500 gives a 20-pixel
            // step.
            val e = 0.04f
            val ahead = camera.unprojectFloor(vWorld + fling * e)
            val velX = (ahead.x - origin.x) / e
            val velZ = (ahead.y - origin.y) / e
            val speed = sqrt(velX * velX + velZ * velZ) * 0.3f
            // If the fling is too slow or not toward the pins, the drag ends without a roll and
            // released is left unchanged.
            if (speed >= 1.2f && velZ > 0f) {
                released.value = dropped
                onRoll(rollFromSpeed(speed, atan2(velX, velZ), dropped.x, dropped.y))
            }
            return
        }
        tail.add(change.uptimeMillis to change.position)
        held.value = worldPos(first, change.position)
        change.consume()
    }
}
