/*
 * Handles one pointer gesture, from the first press until no pointer is still pressed. While
 * enabled, pinch-zoom and pan update the shared scale and offset states once movement passes touch
 * slop. Otherwise the release is treated as a tap and hit-tested. A tap goes first to the nearest
 * clickable node within 32 px. Only if no node takes it is it tested against pieces, whose
 * positions come from their animated offsets or, failing that, their node's coordinates. The State
 * parameters let each event read the latest callbacks and lists.
 */
package ir.braranix.app.coreui.component.board

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector2D
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.calculateCentroidSize
import androidx.compose.foundation.gestures.calculatePan
import androidx.compose.foundation.gestures.calculateZoom
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.changedToUp
import androidx.compose.ui.input.pointer.positionChanged
import kotlin.math.abs

private suspend fun AwaitPointerEventScope.detectContentGestures(
    enableZoomPan: Boolean,
    scale: MutableState<Float>,
    offset: MutableState<Offset>,
    latestOnTransformChange: State<((Float, Offset) -> Unit)?>,
    latestClickableNodeIds: State<Set<String>>,
    latestNodes: State<List<BoardNodeUi>>,
    latestOnNodeClick: State<((String) -> Unit)?>,
    latestOnPieceClick: State<((BoardPieceUi) -> Unit)?>,
    latestPieces: State<List<BoardPieceUi>>,
    animatedPositions: SnapshotStateMap<String, Animatable<Offset, AnimationVector2D>>,
    nodesById: Map<String, BoardNodeUi>
) {
    // requireUnconsumed is false, so a press already consumed by another handler still starts this
    // gesture.
    awaitFirstDown(requireUnconsumed = false)
    var movedDuringGesture = false
    var accumulatedZoom = 1f
    var accumulatedPan = Offset.Zero
    val touchSlop = viewConfiguration.touchSlop

    while (true) {
        val event = awaitPointerEvent(PointerEventPass.Main)
        val hasPressedPointer = event.changes.any { it.pressed }

        if (enableZoomPan) {
            val zoomChange = event.calculateZoom()
            val panChange = event.calculatePan()

            // Zoom and pan build up until they exceed touch slop. A gesture that crosses slop once
            // stays a transform until release, and no tap is reported for it.
            if (!movedDuringGesture) {
                accumulatedZoom *= zoomChange
                accumulatedPan += panChange
                // This converts the zoom ratio into pixels. For example, a zoom of 1.05 with a
                // centroid size of 200 gives 10 px, which is then compared with touchSlop.
                val centroidSizeDelta = abs(1f - accumulatedZoom) * event.calculateCentroidSize(useCurrent = false)
                if (centroidSizeDelta > touchSlop || accumulatedPan.getDistance() > touchSlop) {
                    movedDuringGesture = true
                }
            }

            if (movedDuringGesture && (zoomChange != 1f || panChange != Offset.Zero)) {
                // The scale is clamped to 0.5–3.0. The offset bound is half the extra size. At
                // scale 2 with a width of 1000, maxX is 500, so x stays within ±500. Below scale 1
                // the bound is negative, and coerceAtLeast(0f) pins the offset to zero.
                val newScale = (scale.value * zoomChange).coerceIn(0.5f, 3.0f)
                val maxX = size.width * (newScale - 1f) / 2
                val maxY = size.height * (newScale - 1f) / 2
                val newOffset = offset.value + (panChange * newScale)

                scale.value = newScale
                offset.value = Offset(
                    x = newOffset.x.coerceIn(-maxX.coerceAtLeast(0f), maxX.coerceAtLeast(0f)),
                    y = newOffset.y.coerceIn(-maxY.coerceAtLeast(0f), maxY.coerceAtLeast(0f))
                )
                latestOnTransformChange.value?.invoke(scale.value, offset.value)
                // Consuming the changes marks the final up as consumed, so the tap branch below
                // skips a release that ended a transform.
                event.changes.forEach { it.consume() }
            }
        }

        // No pointer is still pressed, so the gesture ends here whether or not a tap was handled.
        if (!hasPressedPointer) {
            val up = event.changes.firstOrNull { it.changedToUp() }
            if (!movedDuringGesture && up != null && !up.isConsumed) {
                val tap = up.position
                val clickableIds = latestClickableNodeIds.value
                var consumedByNodeClick = false

                if (clickableIds.isNotEmpty()) {
                    // Node x and y are multiplied by the layout size, so they act as fractions of
                    // it. Only the single nearest clickable node is checked against the 32 px
                    // radius.
                    val nearestNode = latestNodes.value
                        .asSequence()
                        .filter { it.id in clickableIds }
                        .minByOrNull { node ->
                            val nodeCenter = Offset(node.x * size.width, node.y * size.height)
                            (nodeCenter - tap).getDistanceSquared()
                        }

                    if (nearestNode != null) {
                        val nodeCenter = Offset(
                            nearestNode.x * size.width,
                            nearestNode.y * size.height
                        )
                        val distance = (nodeCenter - tap).getDistance()
                        if (distance <= 32f) {
                            latestOnNodeClick.value?.invoke(nearestNode.id)
                            consumedByNodeClick = true
                        }
                    }
                }

                if (!consumedByNodeClick && latestOnPieceClick.value != null) {
                    // Pieces are grouped by node so that each piece's index within its node group,
                    // together with the group size, is passed to pieceCenter.
                    val piecesByNode = latestPieces.value.groupBy { it.nodeId }
                    val nearest = piecesByNode.values.flatMap { pieces ->
                        pieces.mapIndexedNotNull { index, piece ->
                            val animated = animatedPositions[piece.id]?.value
                            // A running animation's current value takes precedence over the node
                            // position. A piece with neither is skipped.
                            val base = animated ?: nodesById[piece.nodeId]?.let { n ->
                                Offset(n.x, n.y)
                            } ?: return@mapIndexedNotNull null
                            val basePx = Offset(base.x * size.width, base.y * size.height)
                            val center = pieceCenter(basePx, index, pieces.size, piece.radius, size.width.toFloat())
                            val distance = (center - tap).getDistance()
                            // The hit area is 1.6 times the piece radius. Among all hits, the
                            // closest piece wins.
                            if (distance <= piece.radius * 1.6f) {
                                piece to distance
                            } else {
                                null
                            }
                        }
                    }.minByOrNull { it.second }

                    if (nearest != null) {
                        latestOnPieceClick.value?.invoke(nearest.first)
                    }
                }
            }
            break
        }

        // This applies only while the gesture has not yet counted as moved.
        val hasConsumedPointerMovement = event.changes.any { change ->
            change.positionChanged() && change.isConsumed
        }
        if (!movedDuringGesture && hasConsumedPointerMovement) {
            // Another transformable consumed drag movement; treat as drag, not tap.
            break
        }
    }
}
