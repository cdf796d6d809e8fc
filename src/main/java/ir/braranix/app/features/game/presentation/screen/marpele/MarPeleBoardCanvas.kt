/*
 * Draws the snakes-and-ladders board on a square Compose Canvas, with illustrated snakes and
 * ladders, animated pawns and pinch-zoom and pan. Links come lazily from the engine's logic nodes,
 * and cell and pawn positions come from the layout's fractional node coordinates, which nodeOffset
 * scales to pixels. The composable keeps one Animatable per piece id, and a LaunchedEffect
 * retargets it whenever a new pieces list arrives; the draw block reads those values on every
 * frame. Zoom and pan are state written by the gesture loop and read by graphicsLayer. Painting
 * order is frame, cells and numbers, outline, ladders, snakes, then pawns sorted by height.
 */
package ir.braranix.app.features.game.presentation.screen.marpele

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector2D
import androidx.compose.animation.core.VectorConverter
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
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.drawText
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.rememberTextMeasurer

import ir.braranix.app.coreui.component.board.drawPawnToken3D
import ir.braranix.app.coreui.component.toPersianDigits
import ir.braranix.app.features.game.presentation.screen.mench.MenchArmColors
import ir.braranix.app.shared.engine.action.ActionDef
import ir.braranix.app.shared.engine.board.NodePosition
import ir.braranix.app.shared.engine.games.maropele.MaroPeleBoard

import kotlinx.coroutines.launch

import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.hypot
import kotlin.math.sin

/**
 * The frame colour is reused at 35% alpha for the thin outline around the inner board.
 */
private val BoardFrame = Color(0xFF8D5524)
private val CellLight = Color(0xFFFFF3D6) // warm cream
private val CellDark = Color(0xFFFFE2A8)  // light gold — contrasts with CellLight
private val StartCell = Color(0xFFB9E6B0) // green start
private val FinishCell = Color(0xFFFFD54F) // gold finish
private val NumberColor = Color(0xFF7A5230)

/**
 * Snakes take colours in order of their position among snake links, cycling, so a sixth snake
 * reuses the first colour.
 */
private val SnakeColors = listOf(
    Color(0xFF2E9E5B), // green
    Color(0xFFD9534F), // red
    Color(0xFF7E57C2), // purple
    Color(0xFF29A3C7), // blue
    Color(0xFFE08A1E), // orange
)

// Each node's first MoveTo action becomes a link; nodes of type "snake" are snakes, the rest ladders.
private val links: List<Link> by lazy {
    // Built once on first access and shared by every composition. The order of the logic nodes
    // fixes the order of the links, and with it which colour each snake gets.
    MaroPeleBoard.logic.nodes.mapNotNull { def ->
        val to = def.actions.filterIsInstance<ActionDef.MoveTo>().firstOrNull()?.nodeId
        if (to != null) Link(def.id, to, def.type == "snake") else null
    }
}

/**
 * Converts a layout node's fractional position to pixels: x is scaled by the given width and y by
 * the scope's height. On a 1000px board, (0.05, 0.95) becomes (50, 950). getValue throws if the id
 * has no layout entry.
 */
private fun nodeOffset(
    nodes: Map<String, NodePosition>, width: Float, scope: DrawScope, id: String,
): Offset {
    val p = nodes.getValue(id)
    return Offset(p.x * width, p.y * scope.size.height)
}

@Composable
fun MarPeleBoardCanvas(
    pieces: List<MarPelePieceUi>,
    modifier: Modifier = Modifier,
) {
    // Maps node ids such as "n1" to positions expressed as fractions of the board edge.
    val nodes = MaroPeleBoard.layout.nodes
    val textMeasurer = rememberTextMeasurer()

    // Animated position per piece, as a 0..1 fraction of the board edge
    val positionById = remember { mutableStateMapOf<String, Animatable<Offset, AnimationVector2D>>() }
    // Restarts whenever a different pieces list arrives. Animations launched by the previous run
    // are its children and are cancelled with it. Pieces whose node has no layout entry are
    // skipped and keep their previous animatable. A piece seen for the first time starts at its
    // target, so it appears in place without sliding. Entries are never removed from the map.
    LaunchedEffect(pieces) {
        pieces.forEach { piece ->
            val target = nodes[piece.nodeId]?.let { Offset(it.x, it.y) } ?: return@forEach
            val anim = positionById.getOrPut(piece.id) {
                Animatable(target, Offset.VectorConverter)
            }
            if (anim.value != target) {
                // The distance is in board fractions. A ladder climb from (0.1, 0.9) to (0.1, 0.5)
                // is 0.4, which gives 650 ms. A one-cell step of 0.1 gives 150 ms.
                val far = (anim.value - target).getDistance() > 0.25f
                // Each move runs in its own child coroutine, so all pieces animate in parallel
                // rather than one after another.
                launch { anim.animateTo(target, tween(if (far) 650 else 150)) }
            }
        }
    }

    // Pinch-zoom + pan on the whole board.
    var zoom by remember { mutableStateOf(1f) }
    // Pan is in pixels of the unscaled board and is applied together with zoom through
    // graphicsLayer, which scales about the centre.
    var pan by remember { mutableStateOf(Offset.Zero) }

    Box(modifier = modifier.aspectRatio(1f).clipToBounds()) {
        Canvas(
            modifier = Modifier
                .fillMaxSize()
                .graphicsLayer(
                    scaleX = zoom,
                    scaleY = zoom,
                    translationX = pan.x,
                    translationY = pan.y,
                )
                // Custom transform gesture that leaves single taps unconsumed; only an
                // engaged pinch/pan consumes the pointer events.
                .pointerInput(Unit) {
                    awaitEachGesture {
                        // Starts tracking even if the down event was already consumed elsewhere.
                        awaitFirstDown(requireUnconsumed = false)
                        val slop = viewConfiguration.touchSlop
                        // driftZoom accumulates the scale change before engagement, so a slow
                        // pinch still crosses the slop eventually.
                        var driftZoom = 1f
                        var engaged = false
                        do {
                            val event = awaitPointerEvent(PointerEventPass.Main)
                            val zoomChange = event.calculateZoom()
                            val panChange = event.calculatePan()

                            if (!engaged) {
                                driftZoom *= zoomChange
                                // Turns the accumulated scale change into pixels by multiplying it
                                // by the average pointer distance from the centroid. A 10% pinch
                                // with a 200px centroid size gives 20px, which is compared against
                                // touch slop.
                                val zoomDelta = kotlin.math.abs(1f - driftZoom) *
                                    event.calculateCentroidSize(useCurrent = false)
                                if (zoomDelta > slop || panChange.getDistance() > slop) {
                                    engaged = true
                                }
                            }

                            // After engagement, every event with movement is applied. Zoom is
                            // clamped to 1..MAX_ZOOM. Scaling about the centre grows each side by
                            // size*(zoom-1)/2, so at zoom 2 on a 1000px board the pan may range
                            // over ±500px. Back at zoom 1 the bound is 0, which snaps the board to
                            // centre.
                            if (engaged && (zoomChange != 1f || panChange != Offset.Zero)) {
                                val newZoom = (zoom * zoomChange).coerceIn(1f, MAX_ZOOM)
                                val extra = newZoom - 1f
                                val maxX = size.width * extra / 2f
                                val maxY = size.height * extra / 2f
                                zoom = newZoom
                                pan = Offset(
                                    x = (pan.x + panChange.x * newZoom).coerceIn(-maxX, maxX),
                                    y = (pan.y + panChange.y * newZoom).coerceIn(-maxY, maxY),
                                )
                                // Consumption happens only here, so a tap that never engages
                                // reaches other handlers. The loop ends once no pointer is
                                // pressed.
                                event.changes.forEach { it.consume() }
                            }
                        } while (event.changes.any { it.pressed })
                    }
                },
        ) {
            // The Canvas scope reports `size` in pixels (not Dp) — use it directly.
            // Square cells span 10% of the board width so 10 columns fill the frame.
            val width = size.width
            val cell = width * 0.10f

            // Wooden frame
            drawRoundRect(
                color = BoardFrame,
                cornerRadius = CornerRadius(cell * 0.45f),
            )
            // The cream inner area sits inset 6% of a cell inside the wooden frame.
            val inset = cell * 0.06f
            val innerW = width - inset * 2
            val innerH = size.height - inset * 2
            drawRoundRect(
                color = CellLight,
                topLeft = Offset(inset, inset),
                size = Size(innerW, innerH),
                cornerRadius = CornerRadius(cell * 0.4f),
            )

            // Cells + numbers
            for (n in 1..100) {
                // The cell's position comes from the layout. Row and column are computed below
                // only to choose the checker colour.
                val center = nodeOffset(nodes, width, this, "n$n")
                val row = (n - 1) / 10
                val colInRow = (n - 1) % 10
                // Odd rows run right to left, so the column is mirrored to keep the checker
                // pattern aligned with the serpentine numbering. For n=15: row 1, colInRow 4, col
                // 5, and 1+5 is even, which gives CellLight.
                val col = if (row % 2 == 0) colInRow else 9 - colInRow
                val cellColor = when (n) {
                    1 -> StartCell
                    100 -> FinishCell
                    else -> if ((row + col) % 2 == 0) {
                        CellLight
                    } else {
                        CellDark
                    }
                }
                // Cell square without outline.
                drawRect(
                    color = cellColor,
                    topLeft = Offset(center.x - cell / 2f, center.y - cell / 2f),
                    size = Size(cell, cell),
                )
                // The label is measured on every draw for each of the 100 cells. The font size is
                // derived from the pixel cell via toSp, so the numbers scale with the board.
                val label = textMeasurer.measure(
                    text = n.toString().toPersianDigits(),
                    style = TextStyle(
                        color = NumberColor,
                        fontSize = (cell * 0.30f).toSp(),
                        fontWeight = FontWeight.Bold,
                    ),
                )
                // Placed near the cell's top-left corner, leaving the centre free for links and
                // pawns.
                drawText(
                    textLayoutResult = label,
                    topLeft = Offset(
                        center.x - cell * 0.43f,
                        center.y - cell * 0.43f,
                    ),
                )
            }

            // Thin outline around the inner board
            drawRect(
                color = BoardFrame.copy(alpha = 0.35f),
                topLeft = Offset(inset, inset),
                size = Size(innerW, innerH),
                style = Stroke(width = cell * 0.03f),
            )

            // Ladders then snakes (under pieces) — winding illustrated links
            links.filter { !it.isSnake }.forEach { link ->
                drawLadder(
                    nodeOffset(nodes, width, this, link.from),
                    nodeOffset(nodes, width, this, link.to),
                    cell,
                )
            }
            // The index counts snakes only, which is why the colour sequence ignores ladders.
            links.filter { it.isSnake }.forEachIndexed { i, link ->
                drawSnake(
                    nodeOffset(nodes, width, this, link.from),
                    nodeOffset(nodes, width, this, link.to),
                    cell,
                    SnakeColors[i % SnakeColors.size],
                )
            }

            // Pieces — animated position; multiple on a cell offset horizontally
            val byNode = pieces.groupBy { it.nodeId }
            // The base position comes from the animatable, scaled by the same width and height as
            // nodeOffset. It falls back to the layout position when no animatable exists yet, as
            // on the first frame before the effect has run. Grouping uses the logical nodeId, so
            // while a pawn slides it is already spread as if at its destination.
            val pieceDraw = pieces.map { piece ->
                val anim = positionById[piece.id]
                val base = if (anim != null) {
                    Offset(anim.value.x * width, anim.value.y * size.height)
                } else {
                    nodeOffset(nodes, width, this, piece.nodeId)
                }
                val group = byNode.getValue(piece.nodeId)
                val slot = group.indexOf(piece)
                // Pieces sharing a node are spread symmetrically by 0.3 cell per slot. Three
                // pieces sit at -0.3, 0 and +0.3 cells; two sit at ±0.15. All are nudged down 0.2
                // cell.
                val offX = if (group.size > 1) {
                    (slot - (group.size - 1) / 2f) * cell * 0.30f
                } else {
                    0f
                }
                // Sorting by screen y paints lower pawns later, so they overlap the ones behind
                // them.
                piece to (base + Offset(offX, cell * 0.20f))
            }.sortedBy { it.second.y }

            val pieceRadius = cell * 0.4f
            pieceDraw.forEach { (piece, pos) ->
                val color = MenchArmColors[piece.seat % MenchArmColors.size]
                // Lift the 3D pawn so its base sits on the cell centre.
                val lifted = pos - Offset(0f, pieceRadius * 0.55f)
                // The pawn is drawn at the raised point.
                drawPawnToken3D(color = color, radius = pieceRadius, center = lifted)
                if (piece.isSelf) {
                    // Star above the pawn's head
                    drawStar(center = lifted - Offset(0f, pieceRadius * 1.75f), r = pieceRadius * 0.6f)
                }
            }
        }
    }
}

// Simple five-point star used to mark the player's own pawn.
private fun DrawScope.drawStar(center: Offset, r: Float) {
    val path = Path()
    // There are ten vertices, alternating between the outer radius r and 0.45r, placed 36° apart
    // and starting straight up at -90°.
    for (i in 0 until 10) {
        val rad = if (i % 2 == 0) r else r * 0.45f
        val ang = -Math.PI / 2 + i * Math.PI / 5
        val p = Offset(
            center.x + (rad * cos(ang)).toFloat(),
            center.y + (rad * sin(ang)).toFloat(),
        )
        if (i == 0) path.moveTo(p.x, p.y) else path.lineTo(p.x, p.y)
    }
    path.close()
    // Gold star with a thick dark outline
    drawPath(path, Color(0xFF1A1A2E), style = Stroke(width = r * 0.45f, join = StrokeJoin.Round))
    // The fill is drawn over the thick stroke and covers its inner half, so only the outer half
    // shows as the outline.
    drawPath(path, Color(0xFFFFD54A))
}

// Ladder: two straight rails with a soft drop shadow plus perpendicular rungs.
private fun DrawScope.drawLadder(a: Offset, b: Offset, cell: Float) {
    val dist = hypot(b.x - a.x, b.y - a.y)
    // Links shorter than a pixel are skipped, which also avoids dividing by a near-zero length.
    if (dist < 1f) return
    val dir = Offset((b.x - a.x) / dist, (b.y - a.y) / dist)
    val perp = Offset(-dir.y, dir.x)
    // Each rail sits 0.17 cell to either side of the centre line, so the ladder is 0.34 cell wide.
    val bow = perp * (cell * 0.17f)
    val rail = Color(0xFF9C6B30)
    val rung = Color(0xFF6F4A1F)

    // Soft drop-shadow below the rails
    val shadow = Color.Black.copy(alpha = 0.18f)
    val shadowOffset = Offset(3f, 4f)
    drawLine(shadow, a + bow + shadowOffset, b + bow + shadowOffset, cell * 0.09f, StrokeCap.Round)
    drawLine(shadow, a - bow + shadowOffset, b - bow + shadowOffset, cell * 0.09f, StrokeCap.Round)

    // The link is divided into at least 3 segments, with rungs only at interior points. With a
    // 100px cell and dist 420, that gives 10 segments and 9 rungs. Rungs are drawn before the
    // rails so the rails cover their ends.
    val rungs = maxOf(3, (dist / (cell * 0.42f)).toInt())
    for (i in 1 until rungs) {
        val t = i.toFloat() / rungs
        val p = a + (b - a) * t
        drawLine(rung, p + bow, p - bow, cell * 0.06f, StrokeCap.Round)
    }
    drawLine(rail, a + bow, b + bow, cell * 0.08f, StrokeCap.Round)
    drawLine(rail, a - bow, b - bow, cell * 0.08f, StrokeCap.Round)
}

// Parametric winding serpent from head to tail: S loops along the link, a body of
// banded circles that thins toward the tail, then a head with tongue and eyes.
private fun DrawScope.drawSnake(head: Offset, tail: Offset, cell: Float, color: Color) {
    val dist = hypot(tail.x - head.x, tail.y - head.y)
    if (dist < 1f) return
    val dir = Offset((tail.x - head.x) / dist, (tail.y - head.y) / dist)
    val perp = Offset(-dir.y, dir.x)

    // Amplitude is capped by the cell size and the link length; at least 1.5 loops.
    val amplitude = minOf(cell * 0.85f, dist * 0.14f)
    val loops = maxOf(1.5f, dist / (cell * 2.6f))
    val steps = 56

    fun pt(t: Float): Offset {
        // Wiggle is strongest mid-body and eases off toward both ends.
        val bob = amplitude * sin(loops * t * 2f * PI.toFloat()) * (sin(PI.toFloat() * t) * 0.6f + 0.4f)
        return head + (tail - head) * t + perp * bob
    }

    val shade = lerp(color, Color.White, 0.45f) // lighter variant for the scales
    // Circles are painted from tail to head so the head end overlaps the rest. Radius grows from
    // 0.075 cell at the tail to 0.19 cell at the head, and the colour alternates every three
    // circles.
    for (i in steps downTo 0) {
        val t = i / steps.toFloat()
        val r = cell * (0.075f + 0.115f * (1f - t)) // thicker at the head, thinner at the tail
        val light = (i / 3) % 2 == 0
        val p = pt(t)
        // soft shadow under the body
        drawCircle(Color.Black.copy(alpha = 0.15f), r, p + Offset(2f, 3f))
        drawCircle(if (light) color else shade, r, p)
    }

    // Head direction from a point just behind the head, then tongue, head disc and eyes
    val head0 = pt(0f)
    // The heading is taken from a point just behind the head toward the head, normalised, with a
    // floor on the length so a zero vector cannot divide by zero.
    val h = pt(0.02f)
    val nx = head0.x - h.x
    val ny = head0.y - h.y
    val nl = hypot(nx, ny).coerceAtLeast(0.001f)
    val hd = Offset(nx / nl, ny / nl)
    val r = cell * 0.2f
    // The tongue is drawn before the head disc, so it shows only beyond the disc's front edge and
    // extends 0.16 cell.
    val eye = pt(0f) + hd * r                  // tongue starts at the front of the head
    val tongueColor = Color(0xFFE53935)
    val tongueBase = eye + hd * (cell * 0.16f)
    drawLine(tongueColor, eye, tongueBase, cell * 0.03f, StrokeCap.Round)
    drawCircle(color, r, head0)
    // Two eyes on either side of the head, pupils nudged forward.
    val perpEye = Offset(-hd.y, hd.x)
    val spread = cell * 0.09f
    val tip = head0 + hd * (cell * 0.05f)
    // Eyes sit 0.09 cell to each side of a point 0.05 cell ahead of the head centre, with pupils
    // shifted a further 0.015 cell forward.
    for (dir in listOf(perpEye * spread, perpEye * (-spread))) {
        val end = tip + dir
        drawCircle(Color.White, cell * 0.06f, end)
        drawCircle(Color.Black, cell * 0.03f, end + hd * (cell * 0.015f))
    }
}

/**
 * This is the upper zoom bound. The lower bound of 1 keeps the board from ever shrinking below its
 * frame.
 */
private const val MAX_ZOOM = 3f
