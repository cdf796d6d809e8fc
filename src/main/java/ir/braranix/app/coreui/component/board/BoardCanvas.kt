/*
 * Renders a game board in Compose: an optional background image, edges between nodes, node circles
 * and pawn pieces, placed from node coordinates given as fractions of the canvas size. A single
 * Canvas keeps the user's zoom and pan as graphicsLayer state, and the same pointer handler turns
 * short single-finger taps into node or piece clicks, checking nodes first. Piece positions live
 * in a map of Animatables that a LaunchedEffect drives toward each piece's node whenever pieces or
 * nodes change. Drawing and hit testing both read that map and fall back to the node position.
 * Pieces on one node are fanned out by pieceCenter, drawn as 3D or flat pawns, pulsed in alpha
 * when capturable and marked with a star when owned.
 */
package ir.braranix.app.coreui.component.board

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
import androidx.compose.foundation.gestures.calculatePan
import androidx.compose.foundation.gestures.calculateZoom
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.Paint
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.scale
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin

/**
 * Node x and y are fractions of the canvas size, while node and piece radii and edgeStrokeWidth
 * are in pixels. Edges name node ids and are drawn only when both ids are found.
 */
@Composable
fun BoardCanvas(
    nodes: List<BoardNodeUi>,
    edges: List<Pair<String, String>>,
    pieces: List<BoardPieceUi>,
    modifier: Modifier = Modifier,
    enableZoomPan: Boolean = true,
    edgeColor: Color = Color(0xFFBDBDBD),
    edgeStrokeWidth: Float = 4f,
    backgroundImage: ImageBitmap? = null,
    clickableNodeIds: Set<String> = emptySet(),
    onNodeClick: ((String) -> Unit)? = null,
    onPieceClick: ((BoardPieceUi) -> Unit)? = null,
    contentPadding: Dp = 8.dp,
    onTransformChange: ((Float, Offset) -> Unit)? = null
) {
    // Zoom and pan live only here: they start at identity, only the gesture handler changes them,
    // and they are not reset when the inputs change. Each change is reported through
    // onTransformChange.
    var scale by remember { mutableStateOf(1f) }
    var offset by remember { mutableStateOf(Offset.Zero) }
    // Drives the alpha of capturable pieces, running from 0.25 to 1 over 550 ms and back again,
    // forever.
    val capturePulse = rememberInfiniteTransition(label = "capturePulse")
        .animateFloat(
            initialValue = 0.25f,
            targetValue = 1f,
            animationSpec = infiniteRepeatable(
                animation = tween(durationMillis = 550),
                repeatMode = RepeatMode.Reverse
            ),
            label = "capturePulse"
        )

    // Lookup by id, rebuilt only when the nodes list changes. With duplicate ids, associateBy
    // keeps the last node.
    val nodesById = remember(nodes) { nodes.associateBy { it.id } }
    // pointerInput below is keyed only on enableZoomPan, so its coroutine is not restarted when
    // these change. It reads them through these holders to see the latest lists and callbacks.
    val latestNodes = rememberUpdatedState(nodes)
    val latestClickableNodeIds = rememberUpdatedState(clickableNodeIds)
    val latestOnNodeClick = rememberUpdatedState(onNodeClick)
    val latestPieces = rememberUpdatedState(pieces)
    val latestOnTransformChange = rememberUpdatedState(onTransformChange)
    val latestOnPieceClick = rememberUpdatedState(onPieceClick)

    // Smoothly animate each piece's normalized position toward its node so a
    // board placement glides instead of teleporting.
    val animatedPositions = remember { mutableStateMapOf<String, Animatable<Offset, AnimationVector2D>>() }
    // Restarting on a key change cancels in-flight child animations. An Animatable keeps the value
    // it reached, so the new glide starts from there and does not jump.
    LaunchedEffect(pieces, nodesById) {
        pieces.forEach { piece ->
            val node = nodesById[piece.nodeId] ?: return@forEach
            val target = Offset(node.x, node.y)
            // A piece seen for the first time is created already at its target, so it appears in
            // place instead of gliding in. Entries are kept per piece id.
            val anim = animatedPositions.getOrPut(piece.id) {
                Animatable(target, Offset.VectorConverter)
            }
            // Already there, so nothing to launch. Each moving piece animates in its own child
            // coroutine, so all pieces glide at once.
            if (anim.value != target) {
                launch { anim.animateTo(target, tween(durationMillis = PIECE_MOVE_ANIMATION_MS)) }
            }
        }
    }
    // Padding is applied before graphicsLayer, so zoom and pan transform the padded drawing area.
    // Without a transform origin argument, scaling happens about the layer's centre.
    Canvas(
        modifier = modifier
            .fillMaxSize()
            .padding(contentPadding)
            .graphicsLayer(
                scaleX = scale,
                scaleY = scale,
                translationX = offset.x,
                translationY = offset.y
            )
            .pointerInput(enableZoomPan) {
                // pointerInput sits after graphicsLayer, so positions arrive in the canvas's
                // untransformed coordinates and size matches the draw area. The hit tests below
                // compare against node and piece positions without undoing scale or offset.
                // With zoom and pan off, no gesture is handled, so node and piece taps are
                // not delivered either.
                if (!enableZoomPan) return@pointerInput
                // One pass per gesture: follow the pointers until all are lifted, applying zoom
                // and pan as they come. Afterwards, decide whether the gesture was a tap.
                awaitEachGesture {
                    // requireUnconsumed = false lets a gesture start even if another handler
                    // already consumed the down.
                    val down = awaitFirstDown(requireUnconsumed = false)
                    var maxPointers = 1
                    var totalPan = Offset.Zero
                    do {
                        val event = awaitPointerEvent()
                        // Changes from every pointer except the first one are consumed, and the
                        // first pointer's changes are left unconsumed.
                        event.changes.forEach { change ->
                            if (change.id != down.id) change.consume()
                        }
                        // Records the largest number of simultaneous pointers, so any two-finger
                        // moment disqualifies the gesture as a tap.
                        maxPointers = maxOf(maxPointers, event.changes.size)

                        val zoom = event.calculateZoom()
                        val pan = event.calculatePan()
                        // Pan is summed over the whole gesture, even while it is applied, to
                        // measure how far the finger travelled for the tap check.
                        totalPan += pan

                        if (zoom != 1f || pan != Offset.Zero) {
                            // The scale is clamped to 0.5..3. For example, a scale of 2.8 with
                            // zoom 1.2 would give 3.36 and becomes 3. Pan is added to the offset
                            // unscaled.
                            val newScale = (scale * zoom).coerceIn(MIN_BOARD_SCALE, MAX_BOARD_SCALE)
                            scale = newScale
                            offset += pan
                            latestOnTransformChange.value?.invoke(newScale, offset)
                        }
                    } while (event.changes.any { it.pressed })

                    // A tap needs all three conditions: a single pointer throughout, travel within
                    // the platform touch slop, and the timing condition on the down event. Zooms
                    // and drags therefore never click.
                    if (
                        maxPointers == 1 &&
                        totalPan.getDistance() <= viewConfiguration.touchSlop &&
                        down.uptimeMillis - down.previousUptimeMillis < viewConfiguration.longPressTimeoutMillis
                    ) {
                        val point = down.position
                        // The first listed clickable node wins. Its hit circle is the node radius
                        // plus 32 px, so a node of radius 12 counts a tap up to 44 px from its
                        // centre.
                        val nodeTap = latestNodes.value.firstOrNull { node ->
                            node.id in latestClickableNodeIds.value &&
                                (point - Offset(node.x * size.width, node.y * size.height))
                                    .getDistance() <= (node.radius + NODE_TAP_HIT_RADIUS)
                        }
                        if (nodeTap != null) {
                            latestOnNodeClick.value?.invoke(nodeTap.id)
                            // Node taps take precedence: once a node matches, pieces are not
                            // checked for this gesture.
                            down.consume()
                            return@awaitEachGesture
                        }

                        // A piece's tap centre comes from its animated position, or from its node
                        // before any animation entry exists. Pieces with neither are skipped.
                        val pieceTap = latestPieces.value
                            .mapNotNull { piece ->
                                val normalized = animatedPositions[piece.id]?.value
                                    ?: nodesById[piece.nodeId]?.let { Offset(it.x, it.y) }
                                    ?: return@mapNotNull null
                                // The hit centre is computed as if the piece were alone on its
                                // node (index 0 of 1). That is the node point lifted 36 px, with
                                // no sideways fan.
                                piece to pieceCenter(
                                    base = Offset(normalized.x * size.width, normalized.y * size.height),
                                    index = 0,
                                    count = 1,
                                    radius = piece.radius,
                                    canvasWidth = size.width.toFloat()
                                )
                            }
                            .firstOrNull { (piece, center) ->
                                (point - center).getDistance() <= piece.radius * 1.35f
                            }?.first
                        if (pieceTap != null) {
                            latestOnPieceClick.value?.invoke(pieceTap)
                            down.consume()
                        }
                    }
                }
            }
    ) {
        // Node position scaled from normalized coordinates to the canvas size.
        fun point(node: BoardNodeUi): Offset = Offset(
            x = node.x * size.width,
            y = node.y * size.height
        )

        // The image is stretched to the full canvas size, so its aspect ratio is not kept.
        backgroundImage?.let {
            drawImage(
                image = it,
                dstSize = IntSize(size.width.toInt(), size.height.toInt())
            )
        }

        // Layers are painted back to front: background, then edges, then nodes, then pieces, so
        // pieces cover nodes and nodes cover edge ends.
        edges.forEach { (fromId, toId) ->
            val from = nodesById[fromId] ?: return@forEach
            val to = nodesById[toId] ?: return@forEach

            // Plain flat line with a fixed stroke width.
            drawLine(
                color = edgeColor,
                start = point(from),
                end = point(to),
                strokeWidth = edgeStrokeWidth
            )
        }

        // Nodes are drawn whether or not they are clickable, with no visual difference.
        nodes.forEach { node ->
            // Flat, solid node.
            drawCircle(
                color = node.color,
                radius = node.radius,
                center = point(node)
            )
        }

        // Pieces are grouped by node so each stack can be fanned out. Within a stack, later pieces
        // in the list are painted over earlier ones.
        pieces.groupBy { it.nodeId }.values.forEach { stack ->
            stack.forEachIndexed { index, piece ->
                val normalized = animatedPositions[piece.id]?.value
                    ?: nodesById[piece.nodeId]?.let { Offset(it.x, it.y) }
                    ?: return@forEachIndexed
                // Pixel anchor from the normalized position. While a piece glides, this moves
                // every frame, because reading the Animatable value in the draw block redraws the
                // canvas.
                val base = Offset(normalized.x * size.width, normalized.y * size.height)
                val center = pieceCenter(base, index, stack.size, piece.radius, size.width)
                // Wrapped in a lambda so the same pawn drawing can run either inside the alpha
                // layer or directly.
                val drawPiece: DrawScope.() -> Unit = {
                    if (USE_3D_PAWNS) {
                        drawPawnToken3D(piece.color, piece.radius, center, piece.isOwnPiece)
                    } else {
                        drawPawnToken(piece.color, piece.radius, center, piece.isOwnPiece)
                    }
                }
                // The pulse reads capturePulse.value inside the draw block, so the animation
                // redraws the canvas each frame while any capturable piece exists.
                if (piece.isCapturable) {
                    // Capturable pieces pulse by drawing them into a layer with animated alpha.
                    val haloRadius = piece.radius * 2.4f
                    // The layer bounds are a square reaching 2.4 radii from the piece centre in
                    // each direction. Everything drawn before restore is composited once with the
                    // layer's alpha, so overlapping parts of the pawn fade together instead of
                    // showing through each other.
                    drawContext.canvas.saveLayer(
                        Rect(
                            left = center.x - haloRadius,
                            top = center.y - haloRadius,
                            right = center.x + haloRadius,
                            bottom = center.y + haloRadius
                        ),
                        Paint().apply {
                            alpha = capturePulse.value
                        }
                    )
                    drawPiece()
                    // Must pair with the saveLayer above, or every later draw call would stay
                    // inside the faded layer.
                    drawContext.canvas.restore()
                } else {
                    drawPiece()
                }
            }
        }

    }
}

// Pieces sharing a node are fanned out sideways and lifted above it, then
// kept inside the canvas horizontally and below the top edge.
internal fun pieceCenter(
    base: Offset,
    index: Int,
    count: Int,
    radius: Float,
    canvasWidth: Float
): Offset {
    // The stack is centred on the node at 32 px spacing and lifted 36 px. With 3 pieces, the
    // indices 0, 1 and 2 get x shifts of -32, 0 and +32.
    val shifted = base + Offset((index - (count - 1) / 2f) * 32f, -36f)
    // Example with radius 20 and width 300: x is clamped to 20..280, and y to at least 28. A node
    // at y = 10 would give -26, which is raised to 28. coerceAtLeast keeps the upper bound from
    // falling below the lower one on a canvas narrower than two radii, where coerceIn would throw.
    return Offset(
        x = shifted.x.coerceIn(radius, (canvasWidth - radius).coerceAtLeast(radius)),
        y = shifted.y.coerceAtLeast(radius * 1.4f)
    )
}

// Draws pieces with the layered 3D pawn (true) instead of the flat 2D pawn (false).
private const val USE_3D_PAWNS = true

/**
 * Flat pawn, drawn back to front: a floor shadow, a white outline, a gradient body and an outlined
 * oval head with a highlight. An optional star sits above the head.
 */
private fun DrawScope.drawPawnToken(color: Color, radius: Float, center: Offset, isOwnPiece: Boolean = false) {
    val baseRadius = radius * 1.3f
    val shadowColor = Color.Black.copy(alpha = 0.30f)
    // The shadow is 2.6 radii wide and starts just below the centre, so it lies under the body's
    // base.
    drawOval(
        color = shadowColor,
        topLeft = Offset(center.x - baseRadius, center.y + radius * 0.95f),
        size = Size(baseRadius * 2f, baseRadius * 0.6f)
    )

    val headTop = center.y - radius * 0.85f
    val neckWidth = radius * 0.55f
    val shoulderHeight = radius * 0.42f
    val stemTop = headTop + shoulderHeight * 0.55f
    val stemWidth = radius * 0.28f
    val baseY = center.y + radius * 0.6f
    val baseWidth = radius * 0.78f

    val canvasColor = Color.White
    val lightColor = lerp(color, Color.White, 0.45f)
    val darkColor = lerp(color, Color.Black, 0.30f)

    // Body silhouette: from the stem top (half-width 0.28r) it curves out to the base (half-width
    // 0.78r), across a slightly rounded bottom and back up the other side.
    val pawnPath = Path().apply {
        moveTo(center.x - stemWidth, stemTop)
        cubicTo(
            center.x - stemWidth * 1.1f, stemTop + (baseY - stemTop) * 0.35f,
            center.x - baseWidth, baseY - (baseY - stemTop) * 0.4f,
            center.x - baseWidth, baseY - radius * 0.1f
        )
        cubicTo(
            center.x - baseWidth, baseY + radius * 0.08f,
            center.x + baseWidth, baseY + radius * 0.08f,
            center.x + baseWidth, baseY - radius * 0.1f
        )
        cubicTo(
            center.x + baseWidth, baseY - (baseY - stemTop) * 0.4f,
            center.x + stemWidth * 1.1f, stemTop + (baseY - stemTop) * 0.35f,
            center.x + stemWidth, stemTop
        )
        close()
    }
    
    val expansionLine = radius * 0.14f
    // The factor is chosen so the widest part of the base grows by exactly expansionLine. For r =
    // 20, the base half-width 15.6 grows by 2.8 with a scale of about 1.18.
    val outlineScale = expansionLine / baseWidth + 1f
    // Scaling about the middle of the body spreads the white rim above and below, not only in one
    // direction.
    val pivot = Offset(center.x, (stemTop + baseY) / 2f)
    
    // White outline: the body silhouette drawn slightly enlarged behind the fill
    scale(outlineScale, outlineScale, pivot) {
        drawPath(path = pawnPath, color = canvasColor)
    }

    // White outline behind the head
    val headRadiusX = neckWidth + expansionLine
    // The head outline shares the head's centre at headTop, with both radii grown by
    // expansionLine.
    val headRadiusY = shoulderHeight + expansionLine
    drawOval(
        color = canvasColor,
        topLeft = Offset(center.x - headRadiusX, headTop - shoulderHeight - expansionLine),
        size = Size(headRadiusX * 2f, headRadiusY * 2f)
    )

    // The body is shaded top to bottom, from the light tint at the stem to the darker tone at the
    // base. It is drawn after the white outline so only a rim of white shows.
    drawPath(
        path = pawnPath,
        brush = Brush.verticalGradient(
            colors = listOf(lightColor, color, darkColor),
            startY = stemTop,
            endY = baseY
        )
    )
    drawPath(
        path = pawnPath,
        color = darkColor.copy(alpha = 0.70f),
        style = Stroke(width = radius * 0.1f)
    )

    // Head
    val headBrush = Brush.radialGradient(
        colors = listOf(lightColor, color, darkColor),
        center = Offset(center.x, headTop),
        radius = neckWidth * 1.3f
    )
    // The head is drawn after the body, so it covers the open top of the stem.
    drawOval(
        brush = headBrush,
        topLeft = Offset(center.x - neckWidth, headTop - shoulderHeight),
        size = Size(neckWidth * 2f, shoulderHeight * 2f)
    )
    drawOval(
        color = darkColor.copy(alpha = 0.7f),
        topLeft = Offset(center.x - neckWidth, headTop - shoulderHeight),
        size = Size(neckWidth * 2f, shoulderHeight * 2f),
        style = Stroke(width = radius * 0.1f)
    )
    // A small translucent white oval up and to the left of the head's centre, giving a glossy
    // spot.
    drawOval(
        color = Color.White.copy(alpha = 0.55f),
        topLeft = Offset(center.x - neckWidth * 0.55f, headTop - shoulderHeight * 0.75f),
        size = Size(neckWidth * 0.5f, shoulderHeight * 0.4f)
    )

    // Own-piece badge: a small star floating above the head so the player's
    // pawns are instantly distinguishable from the opponent's.
    if (isOwnPiece) drawOwnPieceStar(Offset(center.x, headTop - shoulderHeight * 2.2f), neckWidth)
}

/**
 * Layered 3D pawn, drawn back-to-front: a soft floor shadow, a white outline,
 * a disc-shaped base, a tapered shaft, a collar and a round head. Faces are
 * shaded with gradients and edged with a thin dark outline.
 */
fun DrawScope.drawPawnToken3D(
    color: Color,
    radius: Float,
    center: Offset,
    isOwnPiece: Boolean = false
) {
    // Gradient stops derived from the base colour: a very light tint, a lighter
    // tone, a darker tone, a deep shadow and a faint highlight.
    val sapphireOrCream = lerp(color, Color.White, 0.85f)
    val softLine      = lerp(color, Color.White, 0.45f)
    val preRimColor    = lerp(color, Color.Black, 0.30f)
    val darkColor      = lerp(color, Color.Black, 0.55f)
    val peakSpec  = lerp(color, Color.White, 0.18f)
    // Every outline in the 3D pawn uses this colour and a stroke width of 0.07 radii.
    val edgeOutline    = darkColor.copy(alpha = 0.80f)
    val chromeStroke   = Stroke(width = radius * 0.07f)

    // Base disc: bottom rim centre, thickness, half-width and half-height.
    val capY = center.y + radius * 0.62f
    val glowRy = radius * 0.2f
    val capRx = radius * 0.86f
    val baseRy = radius * 0.24f
    // The disc's top face sits glowRy above its bottom rim. For r = 20, the rim is at centre +
    // 12.4 and the top face at centre + 8.4.
    val baseTopY = capY - glowRy

    // Shaft top, collar and head.
    val shaftBodyTopY = center.y - radius * 0.38f
    val baseRx = radius * 0.45f
    val coilRy = radius * 0.13f
    val rimGap = radius * 0.1f
    // The collar's top sits two rimGaps above the shaft top. For r = 20, the shaft top is at
    // centre - 7.6 and the collar top at centre - 11.6.
    val butTopY = shaftBodyTopY - rimGap - rimGap
    val top3dRx = radius * 0.5f
    // The head centre is 0.78 head radii above the collar top, so the head's lower part overlaps
    // the collar. For r = 20 it lands at centre - 19.4.
    val ropeCenter = Offset(center.x, butTopY - 0.78f * top3dRx)

    // Soft layered floor shadow, shifted slightly to the right.
    for (i in 0..3) {
        // Four stacked ovals shrink (1.55, 1.4, 1.25, 1.1) while their alpha rises (0.07 to 0.19),
        // so the overlap darkens toward the middle.
        val spread = 1.55f - 0.15f * i
        val rx = capRx * spread
        val ry = baseRy * spread
        val a = 0.07f + i * 0.04f
        drawOval(
            color = Color.Black.copy(alpha = a),
            topLeft = Offset(center.x + glowRy - rx, capY - ry * 0.55f),
            size = Size(rx * 2f, ry * 2f * 0.9f)
        )
    }

    // White outline behind the base and the head.
    drawOval(
        color = Color.White,
        topLeft = Offset(center.x - capRx - rimGap, baseTopY - baseRy - rimGap),
        size = Size((capRx + rimGap) * 2f, glowRy + (baseRy + rimGap) * 2f)
    )
    // Head outline: a white circle one rimGap wider than the head, drawn first so only its edge
    // remains visible.
    drawCircle(color = Color.White, radius = top3dRx + rimGap, center = ropeCenter)

    // Shaft: narrow at the top, flaring out towards the base.
    val shaftPath = Path().apply {
        // The shaft's top half-width is baseRy (0.24r). It flares out to 0.8 capRx at the disc's
        // top face.
        moveTo(center.x - baseRy, shaftBodyTopY)
        cubicTo(
            center.x - baseRy * 1.05f, shaftBodyTopY + (baseTopY - shaftBodyTopY) * 0.55f,
            center.x - capRx * 0.92f, baseTopY - (baseTopY - shaftBodyTopY) * 0.12f,
            center.x - capRx * 0.8f, baseTopY
        )
        // The straight bottom edge lies on the disc's top face, where the shaft meets the base.
        lineTo(center.x + capRx * 0.8f, baseTopY)
        cubicTo(
            center.x + capRx * 0.92f, baseTopY - (baseTopY - shaftBodyTopY) * 0.12f,
            center.x + baseRy * 1.05f, shaftBodyTopY + (baseTopY - shaftBodyTopY) * 0.55f,
            center.x + baseRy, shaftBodyTopY
        )
        close()
    }

    // Base disc: side band, bottom rim and lit top face.
    val shaftBrush = cylinderBrush(preRimColor, color, softLine, sapphireOrCream, peakSpec, center.x, capRx)
    // The side band between the top face and the bottom rim. Together with the bottom oval below,
    // it forms the visible thickness of the disc.
    drawRect(
        brush = shaftBrush,
        topLeft = Offset(center.x - capRx, baseTopY),
        size = Size(capRx * 2f, glowRy)
    )
    drawOval(
        brush = shaftBrush,
        topLeft = Offset(center.x - capRx, capY - baseRy),
        size = Size(capRx * 2f, baseRy * 2f)
    )
    drawOval(
        color = edgeOutline,
        topLeft = Offset(center.x - capRx, capY - baseRy),
        size = Size(capRx * 2f, baseRy * 2f),
        style = chromeStroke
    )
    // The top face is drawn after the side band and bottom rim so it covers their upper half. It
    // is lit from a point left of centre.
    drawOval(
        brush = Brush.radialGradient(
            colors = listOf(softLine, color, preRimColor),
            center = Offset(center.x - capRx * 0.3f, baseTopY),
            radius = 1.1f * capRx
        ),
        topLeft = Offset(center.x - capRx, baseTopY - baseRy),
        size = Size(capRx * 2f, baseRy * 2f)
    )
    drawOval(
        color = edgeOutline,
        topLeft = Offset(center.x - capRx, baseTopY - baseRy),
        size = Size(capRx * 2f, baseRy * 2f),
        style = chromeStroke
    )

    // Shaft fill, darkened towards its top and bottom, then outlined.
    drawPath(
        path = shaftPath,
        brush = cylinderBrush(preRimColor, color, softLine, sapphireOrCream, peakSpec, center.x, capRx * 0.9f)
    )
    // A second pass over the shaft shades its top quarter and bottom fifth with translucent black,
    // while leaving the middle untouched.
    drawPath(
        path = shaftPath,
        brush = Brush.verticalGradient(
            0f to Color.Black.copy(alpha = 0.25f),
            0.25f to Color.Transparent,
            0.8f to Color.Transparent,
            1f to Color.Black.copy(alpha = 0.3f),
            startY = shaftBodyTopY,
            endY = baseTopY
        )
    )
    drawPath(path = shaftPath, color = edgeOutline, style = chromeStroke)

    // Collar between shaft and head: side band, bottom rim and lit top face.
    val baseBrush = cylinderBrush(preRimColor, color, softLine, sapphireOrCream, peakSpec, center.x, baseRx)
    // The collar is drawn the same way as the base disc, only smaller: a side band of height
    // rimGap, then the bottom rim, then the lit top face.
    drawRect(
        brush = baseBrush,
        topLeft = Offset(center.x - baseRx, butTopY),
        size = Size(baseRx * 2f, rimGap)
    )
    drawOval(
        brush = baseBrush,
        topLeft = Offset(center.x - baseRx, butTopY + rimGap - coilRy),
        size = Size(baseRx * 2f, 2f * coilRy)
    )
    drawOval(
        color = edgeOutline,
        topLeft = Offset(center.x - baseRx, butTopY + rimGap - coilRy),
        size = Size(baseRx * 2f, 2f * coilRy),
        style = chromeStroke
    )
    // The collar's top face uses the lighter stops than the base's top face, so it reads brighter.
    drawOval(
        brush = Brush.radialGradient(
            listOf(sapphireOrCream, softLine, color),
            center = Offset(center.x - baseRx * 0.3f, butTopY),
            radius = 1.2f * baseRx
        ),
        topLeft = Offset(center.x - baseRx, butTopY - coilRy),
        size = Size(baseRx * 2f, 2f * coilRy)
    )
    drawOval(
        color = edgeOutline,
        topLeft = Offset(center.x - baseRx, butTopY - coilRy),
        size = Size(baseRx * 2f, 2f * coilRy),
        style = chromeStroke
    )

    // Round head, lit from the upper left, with a faint rim light and outline.
    drawCircle(
        brush = Brush.radialGradient(
            0.0f to sapphireOrCream,
            0.25f to softLine,
            0.6f to color,
            1.0f to darkColor,
            center = Offset(ropeCenter.x - 0.38f * top3dRx, ropeCenter.y - 0.42f * top3dRx),
            radius = 1.7f * top3dRx
        ),
        radius = top3dRx,
        center = ropeCenter
    )
    // Transparent until 82 % of its radius, so only a thin lighter ring shows on the head's edge,
    // offset toward the upper left.
    drawCircle(
        brush = Brush.radialGradient(
            0.0f to Color.Transparent,
            0.82f to Color.Transparent,
            1.0f to peakSpec.copy(alpha = 0.6f),
            center = Offset(ropeCenter.x - top3dRx * 0.3f, ropeCenter.y - top3dRx * 0.3f),
            radius = top3dRx * 1.55f
        ),
        radius = top3dRx,
        center = ropeCenter
    )
    drawCircle(color = edgeOutline, radius = top3dRx, center = ropeCenter, style = chromeStroke)

    // Glossy highlight on the head.
    val glintRadius = 0.38f * top3dRx
    val glintCenter = Offset(ropeCenter.x - top3dRx * 0.4f, ropeCenter.y - top3dRx * 0.45f)
    // The highlight fades from almost opaque white to transparent across 0.38 head radii, centred
    // up and to the left.
    drawCircle(
        brush = Brush.radialGradient(
            colors = listOf(Color.White.copy(alpha = 0.95f), Color.Transparent),
            center = glintCenter,
            radius = glintRadius
        ),
        radius = glintRadius,
        center = glintCenter
    )

    // The star is centred 1.9 head radii above the head centre with a size of 0.55r. For r = 20
    // that is centre - 38.4 with a star radius of 11.
    if (isOwnPiece) drawOwnPieceStar(Offset(center.x, ropeCenter.y - top3dRx * 1.9f), radius * 0.55f)
}

/** Horizontal gradient across a cylinder of half-width [half] centred at [cx],
 *  dark at the silhouettes and brightest just left of centre. */
private fun cylinderBrush(
    edge: Color, pre: Color, ink: Color,
    mid: Color, spec: Color,
    cx: Float, half: Float
): Brush = Brush.horizontalGradient(
    colorStops = arrayOf(
        0.00f to edge,
        0.16f to pre,
        0.32f to ink,
        0.42f to mid,
        0.52f to ink,
        0.80f to pre,
        0.93f to edge,
        1.00f to spec
    ),
    startX = cx - half,
    endX = cx + half
)

/**
 * Draws a five-pointed star above an own piece as a small "this is yours"
 * badge: a yellow star with a soft radial sheen, a dark gold border and a
 * white halo behind it.
 */
private fun DrawScope.drawOwnPieceStar(starCenter: Offset, starRadius: Float) {
    // Starting at -90° places the first point straight up, because the y axis points down on
    // screen.
    val ninetyDegrees = -PI / 2.0
    val outerRadius = starRadius
    val innerRadius = starRadius * 0.45f
    val path = Path().apply {
        // Ten vertices 36° apart, alternating outer and inner radius, give five points. The inner
        // radius is 0.45 of the outer.
        for (i in 0 until 10) {
            val angle = ninetyDegrees + i * PI / 5.0
            val r = if (i % 2 == 0) outerRadius else innerRadius
            val x = starCenter.x + (cos(angle) * r).toFloat()
            val y = starCenter.y + (r * sin(angle)).toFloat()
            if (i == 0) moveTo(x, y) else lineTo(x, y)
        }
        close()
    }
    // White halo: the same star scaled up and drawn behind the fill.
    scale(1.35f, 1.35f, starCenter) { drawPath(path, color = Color.White) }
    // Filled star with a soft radial sheen
    drawPath(
        path,
        brush = Brush.radialGradient(
            colors = listOf(Color(0xFFFFF59D), Color(0xFFFFC107)),
            center = starCenter,
            radius = starRadius * 1.5f
        )
    )
    // The border width scales with the star, at 12 % of its radius.
    drawPath(path, color = Color(0xFFB8860B), style = Stroke(width = starRadius * 0.12f))
}

/**
 * Extra tap tolerance in pixels, added to each node's own radius.
 */
private const val NODE_TAP_HIT_RADIUS = 32f
/**
 * Zoom limits enforced on every gesture step.
 */
private const val MIN_BOARD_SCALE = 0.5f
private const val MAX_BOARD_SCALE = 3f
/**
 * Glide duration for a piece moving between nodes. It also applies when a move is restarted from
 * mid-flight.
 */
private const val PIECE_MOVE_ANIMATION_MS = 420
