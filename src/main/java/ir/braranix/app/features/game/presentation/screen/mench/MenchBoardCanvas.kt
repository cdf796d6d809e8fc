/*
 * Draws a Ludo-style board on a Compose Canvas from node coordinates stored as fractions of the
 * board side, and turns taps into piece selections. MenchBoardCanvas keeps one glide Animatable
 * per piece id, which a LaunchedEffect retargets whenever the pieces list changes and the draw
 * block reads each frame. A single gesture loop separates pinch-zoom and pan from taps using the
 * touch slop. Only a gesture that never moved reaches handleTap, which picks a selectable piece id
 * and calls onSelectPiece. positionOf converts a node id to pixels for both drawing and hit
 * testing.
 */
package ir.braranix.app.features.game.presentation.screen.mench

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector2D
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.VectorConverter
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.calculateCentroidSize
import androidx.compose.foundation.gestures.calculatePan
import androidx.compose.foundation.gestures.calculateZoom
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.input.pointer.changedToUp
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.IntSize
import ir.braranix.app.coreui.component.board.drawPawnToken3D
import ir.braranix.app.shared.engine.board.NodePosition
import ir.braranix.app.shared.engine.games.ludo.LudoBoard
import kotlin.math.abs
import kotlin.math.hypot
import kotlin.math.min
import kotlinx.coroutines.launch

/**
 * Upper bound for the zoom scale; the lower bound is 1, so the board never shrinks below the box.
 */
private const val MAX_ZOOM = 3f
/**
 * Duration in milliseconds of each node-to-node glide tween.
 */
private const val GLIDE_MS = 130

/** One colour per player arm, indexed modulo the list size. */
val MenchArmColors = listOf(
    Color(0xFFE53935),
    Color(0xFF1E88E5),
    Color(0xFF43A047),
    Color(0xFFFDD835),
    Color(0xFF8E24AA),
    Color(0xFFFB8C00),
)

private val BoardCream = Color(0xFFF6EBD0)
private val CellFill = Color(0xFFFFFDF6)
/**
 * Outline colour shared by track and start cells.
 */
private val CellStroke = Color(0xFF8D7B5A)

/**
 * The Mench board, drawn procedurally in normalized node space. Pieces glide
 * node→node between states, selectable pieces pulse, the board pinch-zooms/pans,
 * and a single tap selects a selectable piece (nearest hit) or a bare target node.
 */
@Composable
fun MenchBoardCanvas(
    board: LudoBoard,
    pieces: List<MenchPieceUi>,
    selectable: Map<String, String>,
    onSelectPiece: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    val nodes = board.layout.nodes
    // Zone per node id, rebuilt only when the board changes; zones such as "a2" are parsed to an
    // arm index while drawing.
    val zones = remember(board) { board.logic.nodes.associate { it.id to it.zone } }
    // Keyed by piece id and kept across recompositions, so a glide continues from wherever the
    // token currently is.
    val glideAnims = remember { mutableStateMapOf<String, Animatable<Offset, AnimationVector2D>>() }

    // Restarts when the pieces list changes, which cancels the glides launched by the previous
    // run; a cancelled Animatable keeps its intermediate value, and the new glide starts from
    // there.
    LaunchedEffect(pieces) {
        pieces.forEach { piece ->
            val node = nodes[piece.nodeId] ?: return@forEach
            val targetNorm = Offset(node.x, node.y)
            // A piece seen for the first time gets an Animatable already at its node, so it
            // appears without gliding.
            val anim = glideAnims.getOrPut(piece.id) {
                Animatable(targetNorm, Offset.VectorConverter)
            }
            // Only pieces whose node changed animate; each glide runs in its own child coroutine,
            // so several pieces move at once.
            if (anim.value != targetNorm) {
                launch { anim.animateTo(targetNorm, tween(GLIDE_MS)) }
            }
        }
    }

    // Distance between nodes t0 and t1 in normalized units, the size unit for every radius; for
    // example, 0.05 on a 1000 px canvas gives 50 px cells. getValue throws if either id is absent.
    val cellNorm = remember(board) {
        val t0 = nodes.getValue("t0")
        val t1 = nodes.getValue("t1")
        hypot((t0.x - t1.x).toDouble(), (t0.y - t1.y).toDouble()).toFloat()
    }

    val infinite = rememberInfiniteTransition(label = "menchPulse")
    // Oscillates between 0.35 and 1, taking 600 ms each way, and drives the alpha of the selection
    // highlights.
    val pulse by infinite.animateFloat(
        initialValue = 0.35f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(animation = tween(600), repeatMode = RepeatMode.Reverse),
        label = "menchPulse",
    )

    // Zoom and pixel translation applied through graphicsLayer, not by redrawing at a new size.
    var scale by remember { mutableStateOf(1f) }
    var offset by remember { mutableStateOf(Offset.Zero) }

    // The pointerInput block is keyed only on board and is not restarted by new props, so it reads
    // these holders to see the latest pieces, selection and callback.
    val currentPieces by rememberUpdatedState(pieces)
    val currentSelectable by rememberUpdatedState(selectable)
    val currentOnSelect by rememberUpdatedState(onSelectPiece)

    // Keeps the board square and hides zoomed content that spills past the box.
    Box(modifier.aspectRatio(1f).clipToBounds()) {
        Canvas(
            Modifier
                .fillMaxSize()
                .graphicsLayer(
                    scaleX = scale,
                    scaleY = scale,
                    translationX = offset.x,
                    translationY = offset.y,
                )
                .pointerInput(board) {
                    awaitEachGesture {
                        // The gesture starts even if a child already consumed the down event.
                        awaitFirstDown(requireUnconsumed = false)
                        val slop = viewConfiguration.touchSlop
                        var zoomChange = 1f
                        var panChange = Offset.Zero
                        // Latches true once the accumulated zoom or pan passes the slop; from then
                        // on the gesture can no longer become a tap.
                        var moved = false
                        var pointers: List<PointerInputChange>
                        do {
                            val event = awaitPointerEvent(PointerEventPass.Main)
                            pointers = event.changes
                            val zoom = event.calculateZoom()
                            val pan = event.calculatePan()
                            if (!moved) {
                                zoomChange *= zoom
                                panChange += pan
                                // Zoom is turned into pixels by multiplying by the finger spread,
                                // so with fingers 200 px apart a 1.05 zoom counts as 10 px of
                                // movement.
                                if (abs(1f - zoomChange) * event.calculateCentroidSize(false) > slop ||
                                    panChange.getDistance() > slop
                                ) {
                                    moved = true
                                }
                            }
                            // Transforms are applied only after the slop is passed, so small
                            // jitter during a tap leaves the view unchanged.
                            if (moved && (zoom != 1f || pan != Offset.Zero)) {
                                val newScale = (scale * zoom).coerceIn(1f, MAX_ZOOM)
                                // The layer scales around its centre, so translation is limited to
                                // half the extra size; for example, a width of 1000 at scale 2
                                // gives maxX = 500, which keeps the board edges covering the box.
                                val maxX = size.width * (newScale - 1f) / 2
                                val maxY = size.height * (newScale - 1f) / 2
                                // Pointer input sits inside graphicsLayer, so pan arrives in
                                // unscaled local units; multiplying by the scale converts it to
                                // screen pixels.
                                val panned = Offset(offset.x + pan.x * newScale, offset.y + pan.y * newScale)
                                scale = newScale
                                offset = Offset(panned.x.coerceIn(-maxX, maxX), panned.y.coerceIn(-maxY, maxY))
                                // Consuming stops other handlers from acting on zoom and pan, and
                                // a consumed final up is not treated as a tap.
                                event.changes.forEach { it.consume() }
                            }
                        } while (pointers.any { it.pressed })

                        // A tap requires a gesture that never moved and an up event that no other
                        // handler has consumed.
                        val up = pointers.firstOrNull(PointerInputChange::changedToUp)
                        if (!moved && up != null && !up.isConsumed) {
                            // The position is in the layer's local, unscaled coordinates, which
                            // matches positionOf applied to the unscaled size.
                            val tap = up.position
                            val canvas = size
                            handleTap(
                                cellNorm = cellNorm,
                                pieces = currentPieces,
                                selectable = currentSelectable,
                                nodes = nodes,
                                onSelect = currentOnSelect,
                                tap = tap,
                                canvas = canvas,
                            )
                        }
                    }
                },
        ) {
            val w = size.width
            val cell = cellNorm * w

            // The cream playfield square.
            drawRoundRect(BoardCream, cornerRadius = CornerRadius(cell * 0.8f))

            // Arm colour overlays behind the base cells, at each arm's yard.
            repeat(board.arms) { arm ->
                val yard = (0..3).map { positionOf(nodes, board.yardNode(arm, it), w, size.height) }
                // The arm disc is centred on the average of the arm's four yard nodes.
                val center = Offset(yard.map { it.x }.average().toFloat(), yard.map { it.y }.average().toFloat())
                val color = MenchArmColors[arm % MenchArmColors.size]
                drawCircle(color.copy(alpha = 0.28f), radius = cell * 1.7f, center = center)
                drawCircle(color, radius = cell * 1.7f, center = center, style = Stroke(width = cell * 0.12f))
            }

            // Track cells as outlined circles; arm-tinted home/finish/yard/start cells.
            board.logic.nodes.forEach { node ->
                val p = positionOf(nodes, node.id, w, size.height)
                val zone = zones[node.id]
                // A zone like "a3" gives arm 3; any other zone gives null, so the finish, home and
                // yard branches throw on !! if such a node has no arm zone.
                val arm = zone?.removePrefix("a")?.toIntOrNull()
                val armColor = arm?.let { MenchArmColors[it % MenchArmColors.size] }
                when (node.type) {
                    "finish" -> {
                        drawCircle(armColor!!, radius = cell * 0.62f, center = p)
                        drawCircle(Color.White.copy(alpha = 0.85f), radius = cell * 0.28f, center = p)
                    }
                    "home" -> drawCell(p, cell, armColor!!.copy(alpha = 0.55f), armColor)
                    "yard" -> drawCircle(armColor!!.copy(alpha = 0.55f), radius = cell * 0.42f, center = p)
                    "start" -> {
                        // Start cells take their colour from a "start:N" tag rather than the zone;
                        // first throws if the tag is missing. Node types not listed here are not
                        // drawn.
                        val index = node.tags.first { it.startsWith("start:") }.removePrefix("start:").toInt()
                        drawCell(p, cell, MenchArmColors[index % MenchArmColors.size], CellStroke)
                    }
                    "track" -> drawCell(p, cell, CellFill, CellStroke)
                }
            }

            // Pulsing target rings on selectable destinations.
            selectable.forEach { (pieceId, nodeId) ->
                val piece = pieces.find { it.id == pieceId } ?: return@forEach
                val color = MenchArmColors[piece.arm % MenchArmColors.size]
                drawCircle(
                    color.copy(alpha = 0.25f + 0.35f * pulse),
                    radius = cell * 0.55f,
                    center = positionOf(nodes, nodeId, w, size.height),
                )
                drawCircle(
                    color,
                    radius = cell * 0.55f,
                    center = positionOf(nodes, nodeId, w, size.height),
                    style = Stroke(width = cell * 0.10f),
                )
            }

            // Pieces: fan stacked tokens, depth-sort by y, then draw.
            val byNode = pieces.groupBy { it.nodeId }
            // Stacked pieces are grouped by their target node even while gliding; with three on
            // one node, the indices 0, 1 and 2 become offsets of -1, 0 and 1 times 0.36 cell in x,
            // and a quarter of that in y.
            val placed = pieces.map { piece ->
                val anim = glideAnims[piece.id]
                val base = if (anim != null) {
                    val v = anim.value
                    Offset(v.x * w, v.y * size.height)
                } else {
                    positionOf(nodes, piece.nodeId, w, size.height)
                }
                val siblings = byNode.getValue(piece.nodeId)
                val fan = if (siblings.size > 1) {
                    (siblings.indexOf(piece) - (siblings.size - 1) / 2f) * cell * 0.36f
                } else {
                    0f
                }
                piece to (base + Offset(fan, fan * 0.25f))
            }.sortedBy { it.second.y }

            val tokenRadius = cell * 0.50f
            placed.forEach { (piece, p) ->
                val color = MenchArmColors[piece.arm % MenchArmColors.size]
                if (piece.id in selectable) {
                    drawCircle(Color.White.copy(alpha = 0.35f + 0.45f * pulse), radius = cell * 0.62f, center = p)
                    drawCircle(color, radius = cell * 0.62f, center = p, style = Stroke(width = cell * 0.09f))
                }
                // The token is lifted by 0.55 of its radius so its base sits on the node.
                drawPawnToken3D(color, radius = tokenRadius, center = p - Offset(0f, tokenRadius * 0.55f))
            }
        }
    }
}

/**
 * Resolves a tap to a selectable piece id, using node positions only; glide progress and stack
 * fanning are ignored.
 */
private fun handleTap(
    cellNorm: Float,
    pieces: List<MenchPieceUi>,
    selectable: Map<String, String>,
    nodes: Map<String, NodePosition>,
    onSelect: (String) -> Unit,
    tap: Offset,
    canvas: IntSize,
) {
    if (selectable.isEmpty()) return
    val w = canvas.width.toFloat()
    val h = canvas.height.toFloat()
    // Hit radius is 0.75 cell, measured in canvas pixels.
    val radius = cellNorm * w * 0.75f

    // Per-piece tap grabs the nearest selectable token (at its node or raised token head).
    val pickedPiece = pieces
        .filter { it.id in selectable }
        .map { piece ->
            val anchor = positionOf(nodes, piece.nodeId, w, h)
            // A second hit point 0.7 cell above the node covers the raised token head, and the
            // nearer of the two points counts.
            val head = anchor - Offset(0f, cellNorm * w * 0.7f)
            piece.id to min((anchor - tap).getDistance(), (head - tap).getDistance())
        }
        .filter { it.second <= radius }
        .minByOrNull { it.second }
        ?.first

    // Otherwise a tap on a bare target cell (move / enter) by its node.
    val pickedNode = selectable.entries
        .map { it.key to (positionOf(nodes, it.value, w, h) - tap).getDistance() }
        .filter { it.second <= radius }
        .minByOrNull { it.second }
        ?.first

    (pickedPiece ?: pickedNode)?.let(onSelect)
}

/**
 * Scales normalized x by width and y by height; getValue throws NoSuchElementException for an
 * unknown id.
 */
private fun positionOf(nodes: Map<String, NodePosition>, id: String, w: Float, h: Float): Offset {
    val node = nodes.getValue(id)
    return Offset(node.x * w, node.y * h)
}

/**
 * Draws a filled disc of radius 0.44 cell with an outline 0.06 cell wide.
 */
private fun DrawScope.drawCell(center: Offset, cell: Float, fill: Color, stroke: Color) {
    drawCircle(fill, radius = cell * 0.44f, center = center)
    drawCircle(stroke, radius = cell * 0.44f, center = center, style = Stroke(width = cell * 0.06f))
}
