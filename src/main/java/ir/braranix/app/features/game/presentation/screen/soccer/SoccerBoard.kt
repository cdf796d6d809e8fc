/*
 * Renders the table-soccer board in Compose as three stacked layers, from the bottom up. The first
 * is a cached bitmap of the pitch surroundings: boards, crowd stands, pitch markings and goal
 * shadows. The second is a live Canvas that draws the discs, the ball and the aiming cues from
 * SoccerUiState on every frame. The third is a cached bitmap of goal frames and nets, so pieces
 * and the ball appear to go under the crossbar. pitchLayout maps world coordinates to pixels, and
 * every drawing helper takes the resulting PitchLayout so all layers line up. Drag input is
 * handled by SoccerBoardPointerInput, which shares the selected slot and pull offset with the
 * Canvas through Compose state.
 */
package ir.braranix.app.features.game.presentation.screen.soccer

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithCache
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.Matrix
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.CanvasDrawScope
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.clipPath
import androidx.compose.ui.graphics.drawscope.clipRect
import androidx.compose.ui.graphics.drawscope.withTransform
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp

import ir.braranix.app.shared.engine.games.soccer.SoccerConfig

import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.ceil
import kotlin.math.cos
import kotlin.math.hypot
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * Sizes in world units, turned into pixels by lay.len. SIDE_MARGIN and END_MARGIN match the 0.75
 * and 0.88 margins that pitchLayout reserves around the field.
 */
private const val BOARD_W = 0.17f
private const val CANCEL_POWER = 0.22f
private const val END_MARGIN = 0.88f
private const val GOAL_DEPTH = 0.32f
private const val GRASS_GAP = 0f
private const val SIDE_MARGIN = 0.75f
private const val STAND_W = 0.58f

/**
 * Deterministic integer hash mapped to 0..1, so the crowd pattern is identical on every redraw.
 * Int overflow wraps, and the final value uses only the low 16 bits. It returns exactly 1.0 when
 * those bits are all set, so callers clamp indices derived from it. Both arguments zero gives 0.
 */
private fun hash01(a: Int, b: Int): Float {
    var h = (a * 374761393 + b * 668265263)
    h = (h xor (h ushr 13)) * 1274126177
    h = h xor (h ushr 16)
    return ((h and 0xFFFF).toFloat() / 65535f)
}

// Boards, stands, pitch and goal mouths rendered once into a bitmap per size.
private fun Modifier.staticPitchLayer(topInset: Float, bottomInset: Float): Modifier = drawWithCache {
    // drawWithCache reruns this block only when the size changes, so the scene is painted into the
    // bitmap once per size. The 1-pixel floor keeps ImageBitmap valid during a zero-size layout.
    val bitmap = ImageBitmap(size.width.toInt().coerceAtLeast(1), size.height.toInt().coerceAtLeast(1))
    val canvas = androidx.compose.ui.graphics.Canvas(bitmap)
    // The layout is built with flip false, so this layer never mirrors when the board is flipped.
    // Later calls paint over earlier ones, which makes this the back-to-front order.
    CanvasDrawScope().draw(this, layoutDirection, canvas, size) {
        val lay = pitchLayout(size.width, size.height, topInset, bottomInset, false)
        drawBoards(lay)
        drawStands(lay)
        drawPitch(lay)
        drawGoals(lay)
    }
    // On each frame only the prepared bitmap is blitted.
    onDrawBehind { drawImage(bitmap) }
}

// Goal frames and nets, cached the same way and drawn above the pieces.
private fun Modifier.goalFrameLayer(topInset: Float, bottomInset: Float): Modifier = drawWithCache {
    // Same caching scheme as staticPitchLayer. The resulting modifier is placed in a Box above the
    // piece Canvas.
    val bitmap = ImageBitmap(size.width.toInt().coerceAtLeast(1), size.height.toInt().coerceAtLeast(1))
    val canvas = androidx.compose.ui.graphics.Canvas(bitmap)
    CanvasDrawScope().draw(this, layoutDirection, canvas, size) {
        drawGoalFrame(pitchLayout(size.width, size.height, topInset, bottomInset, false))
    }
    onDrawBehind { drawImage(bitmap) }
}

/**
 * Board composable: the static layer, then the live Canvas, then the goal layer, all filling the
 * same Box so the three layers line up. onShoot is handed to the pointer handler and is not called
 * here.
 */
@Composable
fun SoccerBoard(
    ui: SoccerUiState,
    onShoot: (Int, Float, Float) -> Unit,
    modifier: Modifier = Modifier
){
    val density = LocalDensity.current
    val flagPainters = rememberFlagPainters()

    // Vertical space reserved for the overlays above and below the pitch. It is passed identically
    // to every layer so the pitchLayout results agree.
    val topInsetPx = with(density) { 118.dp.toPx() }

    val bottomInsetPx = with(density) { 56.dp.toPx() }

    // Selected team slot of the local player, with -1 meaning nothing is selected. pullPx is the
    // current drag offset from the piece in pixels. Both are written by the pointer handler and
    // read while drawing.
    val selectedSlot = remember { mutableIntStateOf(-1) }
    val pullPx = remember { mutableStateOf(Offset.Zero) }
    // Lets the long-lived pointer handler read the newest ui without its input block being
    // restarted on every state change.
    val currentUi = rememberUpdatedState(ui)
    // Input is live only while aiming, on turn slot 0 (the local player, as in drawDisc), and
    // while connected.
    val myTurnLive = ui.phase == SoccerPhase.Aiming && ui.turn == 0 && ui.connected
    // Disc sprites keyed by seat, team, radius and flag count.
    val spriteCache = remember { HashMap<String, ImageBitmap>() }
    // Remembered per inset pair, so the drawWithCache node and its bitmap survive recompositions.
    val staticLayer = remember(topInsetPx, bottomInsetPx) {
        Modifier.staticPitchLayer(topInsetPx, bottomInsetPx)
    }
    val goalLayer = remember(topInsetPx, bottomInsetPx) {
        Modifier.goalFrameLayer(topInsetPx, bottomInsetPx)
    }
    val transition = rememberInfiniteTransition(label = "pulse")
    val pulseAnim = transition.animateFloat(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(tween(1100, easing = LinearEasing), RepeatMode.Reverse),
        label = "pulse"
    )
    // Wraps the animated value in a lambda that is read only inside the Canvas draw block. The
    // pulse then invalidates drawing each frame without recomposing SoccerBoard.
    val pulse = remember(pulseAnim) { { pulseAnim.value } }

    Box(modifier = modifier) {

        Box(Modifier.fillMaxSize().then(staticLayer))

        // The pointer block restarts when myTurnLive or flip changes. The handler receives
        // selectedSlot and pullPx so it can publish selection and drag state back to this Canvas.
        Canvas(
            modifier = Modifier
                .fillMaxSize()
                .pointerInput(
                    myTurnLive,
                    ui.flip,
                    SoccerBoardPointerInput(
                        myTurnLive, topInsetPx, bottomInsetPx, currentUi, onShoot, selectedSlot, pullPx,
                    ),
                )
        ) {
            // Unlike the cached layers, this layout honours ui.flip, so piece positions mirror
            // when the board is flipped.
            val lay = pitchLayout(size.width, size.height, topInsetPx, bottomInsetPx, ui.flip)
            // Guard so that ui.bodies[SoccerConfig.BALL] below is a valid index before any body is
            // read.
            if (ui.bodies.size > SoccerConfig.BALL) {

                val r = lay.len(SoccerConfig.PIECE_RADIUS)
                // Full pull strength is reached at 34% of the pitch width. For a 900-pixel-wide
                // pitch, maxDrag is 306 pixels.
                val maxDrag = lay.width * 0.34f
                val pulling = selectedSlot.intValue >= 0 && pullPx.value != Offset.Zero
                // The aim origin is the selected piece of the local seat, which is ui.seats[0].
                // When nothing is selected the origin is unused.
                val origin = if (selectedSlot.intValue >= 0) {
                    val bodyIndex = SoccerConfig.pieceIndex(ui.seats[0], selectedSlot.intValue)
                    val body = ui.bodies[bodyIndex]
                    lay.at(body.x, body.y)
                } else Offset.Zero
                // The range bubble is drawn before the discs, so it sits under them.
                if (pulling) drawPullRange(origin, maxDrag)
                for (seat in 0..1) {
                    for (p in 0 until SoccerConfig.PIECES_PER_TEAM) {
                        val b = ui.bodies[SoccerConfig.pieceIndex(seat, p)]
                        // The team is looked up by the seat's position in ui.seats. A seat that is
                        // missing falls back to index 0, and a short teams list falls back to
                        // "ir".
                        val teamId = ui.teams.getOrElse(ui.seats.indexOf(seat).coerceAtLeast(0)) { "ir" }
                        // Sprites are keyed by seat, team, integer radius and flag count. A
                        // resize, or flags finishing loading, therefore produces a fresh sprite
                        // instead of reusing a stale one.
                        val sprite = spriteCache.getOrPut("$seat/$teamId/${r.toInt()}/${flagPainters.size}") {
                            renderDiscSprite(this, r, seat, teamId, flagPainters)
                        }
                        // The pulse value is passed only while aiming, otherwise 0, so rings stay
                        // still outside the aiming phase.
                        drawDisc(
                            lay.at(b.x, b.y), r, seat, ui, p,
                            if (myTurnLive || ui.phase == SoccerPhase.Aiming) pulse() else 0f,
                            myTurnLive, selectedSlot.intValue, sprite
                        )
                    }
                }
                // The ball is drawn after all discs, so it is never hidden under a piece.
                val b = ui.bodies[SoccerConfig.BALL]
                drawBall(
                    lay.at(b.x, b.y), lay.len(SoccerConfig.BALL_RADIUS), ui.ballRot,
                    ui.flip, SoccerBalls.byId(ui.setup.ball)
                )
                // The pull fraction picks the cue. With maxDrag 306, a 60-pixel pull gives 0.196,
                // which is below CANCEL_POWER 0.22 and shows the red ring. An 80-pixel pull gives
                // 0.26 and draws the arrow.
                if (pulling) {
                    val frac = (hypot(pullPx.value.x, pullPx.value.y) / maxDrag)
                    if (frac < CANCEL_POWER) {
                        drawCircle(
                            color = Color(0xFFFF5252),
                            radius = r * 1.25f,
                            center = origin,
                            style = Stroke(width = r * 0.14f)
                        )
                    } else drawAimArrow(origin, pullPx.value, maxDrag, r)
                }
            }
        }

        // Drawn last, so goal frames and nets cover any disc or ball that reaches a goal.
        Box(Modifier.fillMaxSize().then(goalLayer))
    }
}

/**
 * Short alias of lerpColor used by the crowd shading. t is clamped to 0..1.
 */
private fun mix(a: Color, b: Color, t: Float): Color = lerpColor(a, b, t)

/**
 * Fills the pitch plus its side and end margins with dark grass, adds mowing stripes, then adds a
 * vignette that darkens toward the corners.
 */
private fun DrawScope.drawGround(lay: PitchLayout) {
    val sideMargin = lay.len(SIDE_MARGIN)
    val endMargin = lay.len(END_MARGIN)
    val ground = Rect(
        Offset(lay.left - sideMargin, lay.top - endMargin),
        Size(lay.width + sideMargin * 2f, lay.length + 2f * endMargin)
    )
    drawRect(Color(0xFF1F6A2C), ground.topLeft, ground.size)

    // Mowing stripes, cut to the ground rect.
    val bandH = lay.length / 12f
    // Starting three bands above lay.top lets the stripes cover the end margin above the pitch.
    // The loop stops once a band starts past the ground bottom. Only even bands are painted, and
    // each is clamped to the ground rect.
    var i = -3
    while (true) {
        val y0 = lay.top + i * bandH
        if (y0 > ground.bottom) break
        if (i % 2 == 0) {
            val y1 = y0 + bandH
            if (y1 > ground.top) {
                val a = max(y0, ground.top)
                val b = min(y1, ground.bottom)
                drawRect(Color(0xFF247331), Offset(ground.left, a), Size(ground.right - ground.left, b - a))
            }
        }
        i++
    }
    // The vignette radius is 62% of the ground diagonal, so the corners reach the 0.28-alpha black
    // end of the gradient.
    drawRect(
        Brush.radialGradient(
            listOf(Color.Transparent, Color.Black.copy(alpha = 0.28f)),
            ground.center,
            hypot(ground.right - ground.left, ground.bottom - ground.top) * 0.62f
        ),
        ground.topLeft, ground.size
    )
}

/**
 * Draws the white perimeter boards around the pitch, leaving a gap of goal width at the middle of
 * each end line for the goal mouth.
 */
private fun DrawScope.drawBoards(lay: PitchLayout) {
    val boardW = lay.len(BOARD_W)
    val boardTop = lay.len(0.06f)
    val goalHalfU = lay.len(SoccerConfig.GOAL_HALF)
    val midX = lay.left + lay.width / 2f
    val rightX = lay.left + lay.width
    val bottomY = lay.top + lay.length
    val seg = lay.len(0.8f)

    val face = Brush.linearGradient(
        listOf(Color(0xFFFFFFFF), Color(0xFFE3E7EB)),
        Offset(0f, 0f), Offset(boardW * 3f, boardW * 3f)
    )
    val shadow = Color.Black.copy(alpha = 0.28f)

    // inner records which edge of a board faces the pitch: 0 is the left board, 1 the right, 2 the
    // top and 3 the bottom. It decides where the grey top rail and the seam lines go.
    class Piece(val x0: Float, val y0: Float, val x1: Float, val y1: Float, val inner: Int)

    val pieces = listOf(
        Piece(lay.left - boardW, lay.top - boardW, lay.left, bottomY + boardW, 0),             // left
        Piece(rightX, lay.top - boardW, rightX + boardW, bottomY + boardW, 1),              // right
        Piece(lay.left - boardW, lay.top - boardW, midX - goalHalfU, lay.top, 2), // top-left
        Piece(midX + goalHalfU, lay.top - boardW, rightX + boardW, lay.top, 2), // top-right
        Piece(lay.left - boardW, bottomY, midX - goalHalfU, bottomY + boardW, 3), // bottom-left
        Piece(midX + goalHalfU, bottomY, rightX + boardW, bottomY + boardW, 3), // bottom-right
    )
    // All shadows are drawn in a first pass, before any face. Otherwise a later shadow would
    // darken a neighbouring board that was already painted.
    pieces.forEach { p ->
        drawRect(
            shadow,
            Offset(p.x0 - boardW * 0.25f, p.y0 - boardW * 0.1f),
            Size(p.x1 - p.x0 + boardW * 0.5f, p.y1 - p.y0 + boardW * 0.5f)
        )
    }

    pieces.forEach { p ->
        val w = p.x1 - p.x0
        val h = p.y1 - p.y0
        drawRect(face, Offset(p.x0, p.y0), Size(w, h))

        // The rail strip of width boardTop lies on the pitch-facing edge: the right edge for the
        // left board, the left edge for the right board, the bottom for the top boards and the top
        // for the bottom boards.
        val railT = when (p.inner) {
            0 -> Rect(Offset(p.x1 - boardTop, p.y0), Size(boardTop, h))
            1 -> Rect(Offset(p.x0, p.y0), Size(boardTop, h))
            2 -> Rect(Offset(p.x0, p.y1 - boardTop), Size(w, boardTop))
            else -> Rect(Offset(p.x0, p.y0), Size(w, boardTop))
        }
        drawRect(
            Brush.linearGradient(
                listOf(
                    Color(0xFFB9C0C7),
                    Color(0xFF8E979F)
                ), railT.topLeft, railT.bottomRight
            ), railT.topLeft, railT.size
        )

        // Side boards get horizontal seams and end boards vertical ones, spaced every 0.8 world
        // units. The 1-pixel stop avoids a seam landing on the far edge.
        if (p.inner <= 1) {
            var y = p.y0 + seg
            while (y < p.y1 - 1f) {
                drawLine(
                    Color(0x33000000), Offset(p.x0, y), Offset(p.x1, y),
                    strokeWidth = 1.2f
                )
                y += seg
            }
        } else {
            var x = p.x0 + seg
            while (x < p.x1 - 1f) {
                drawLine(
                    Color(0x33000000), Offset(x, p.y0), Offset(x, p.y1),
                    strokeWidth = 1.2f
                )
                x += seg
            }
        }
        drawRect(Color(0x55000000), Offset(p.x0, p.y0), Size(w, h), style = Stroke(width = 1f))
    }
}

/**
 * Lays out the crowd in four blocks: two side blocks just outside the boards, and two end blocks
 * that are the same block routine drawn through a matrix.
 */
private fun DrawScope.drawStands(lay: PitchLayout) {
    val ring = lay.len(STAND_W)
    val gap = lay.len(BOARD_W)
    val standsStartY = lay.top - lay.len(END_MARGIN)
    val standsH = lay.length + lay.len(END_MARGIN) * 2f
    val sideTiers = 3
    val endTiers = 3

    val shirt = listOf(
        Color(0xFFB23A3A), Color(0xFF2F5DA8), Color(0xFFD9D9D9), Color(0xFFE0B13A),
        Color(0xFF3C7A4E), Color(0xFF6B4A8A), Color(0xFF2A2F3C), Color(0xFFC9703A)
    )
    val skin = listOf(Color(0xFFE8B98F), Color(0xFFC68B5E), Color(0xFF8D5A3A), Color(0xFFF1CDA8))
    val clothCell = lay.len(0.062f).coerceAtLeast(5f)

    // Tint per tier.
    val tiers = listOf(
        Color(0xFF6A6F5C),
        Color(0xFF545A48),
        Color(0xFF3F4535),
        Color(0xFF50563F),
        Color(0xFF454B3A),
    )

    for (side in 0..1) {
        // Side 0 sits left of the left board and side 1 right of the right board, each separated
        // from the pitch by one board width.
        val x = if (side == 0) lay.left - gap - ring else lay.left + lay.width + gap
        drawStandBlock(side, x, standsStartY, ring, standsH, clothCell, shirt, skin, tiers, sideTiers)
    }

    // The end stands span the whole width, including both side stands, so the corners are filled.
    val endCombinedW = lay.width + 2f * (gap + ring)
    val endStartX = lay.left - gap - ring
    val endTopY = lay.top - lay.len(END_MARGIN)
    val endBotY = lay.top + lay.length + lay.len(END_MARGIN)
    // The end stands extend at least one ring deep, and further when needed to reach the top edge
    // of the canvas. botEndLen does the same toward the bottom edge.
    val topEndLen = max(ring, endTopY)
    val botEndLen = max(ring, size.height - endBotY)
    // End stands reuse the side block with its axes swapped (mirrored for the bottom end).
    withTransform({
        // Compose Matrix maps x' = values[0]x + values[4]y + values[12] and y' = values[1]x +
        // values[5]y + values[13], so this matrix gives x' = y + endStartX and y' = x + endTopY -
        // topEndLen. The block's depth runs down the screen, and its front edge at local x =
        // topEndLen lands on endTopY next to the pitch.
        transform(
            Matrix(
                floatArrayOf(
                    0f, 1f, 0f, 0f,
                    1f, 0f, 0f, 0f,
                    0f, 0f, 1f, 0f,
                    endStartX, endTopY - topEndLen, 0f, 1f
                )
            )
        )
    }) {
        drawStandBlock(0, 0f, 0f, topEndLen, endCombinedW, clothCell, shirt, skin, tiers, endTiers)
    }
    // Here values[1] is -1, so y' = -x + endBotY + botEndLen. Local x = botEndLen maps to endBotY,
    // which mirrors the block so its front tier again faces the pitch.
    withTransform({
        transform(
            Matrix(
                floatArrayOf(
                    0f, -1f, 0f, 0f,
                    1f, 0f, 0f, 0f,
                    0f, 0f, 1f, 0f,
                    endStartX, endBotY + botEndLen, 0f, 1f
                )
            )
        )
    }) {
        drawStandBlock(0, 0f, 0f, botEndLen, endCombinedW, clothCell, shirt, skin, tiers, endTiers)
    }
}

/**
 * Paints one stand block made of tiers columns, each filled with a grid of spectators: a shirt
 * rectangle plus a head circle. For side 0 the front tier is at the right edge of the block, and
 * for side 1 at the left edge. Everything is derived from hash01, so the block looks the same on
 * every call.
 */
private fun DrawScope.drawStandBlock(
    side: Int,
    xOuter: Float,
    y0: Float,
    standW: Float,
    h: Float,
    cell: Float,
    shirt: List<Color>,
    skin: List<Color>,
    tierTones: List<Color>,
    tiers: Int,
) {
    drawRect(Color(0xFF2E3A2A), Offset(xOuter, y0), Size(standW, h))
    val tierW = standW / tiers.toFloat()
    for (t in 0 until tiers) {
        // t = 0 is the front tier, nearest the pitch. For side 0, tiers are placed from the right
        // edge leftward.
        val xT = if (side == 0) xOuter + standW - (t + 1) * tierW else xOuter + t * tierW
        // far runs from 0 at the front tier to 1 at the back and scales the darkening of shirts
        // and skin.
        val far = t / (tiers - 1f)   // 0 = front, 1 = back-most
        val tone = listOf(tierTones[t % tierTones.size])

        // Columns per tier are at least one. cw stretches the cells to fill the tier exactly,
        // while rows keep the square cell height and any remainder at the bottom is left as
        // background.
        val colsT = (tierW / cell).toInt().coerceAtLeast(1)
        val rows = (h / cell).toInt()
        val cw = tierW / colsT
        for (r in 0 until rows) {
            for (c in 0 until colsT) {
                // Seats whose hash exceeds 0.93 are drawn empty. The side term in the hash makes
                // the two blocks differ.
                val empty = hash01(r * 31 + t * 7 + side * 1009, c * 17 + t * 131) > 0.93f
                val cx = c * cw + xT
                val cy = y0 + r * cell
                // The hash is scaled to a list index, with the clamp covering a hash of exactly
                // 1.0. For 8 shirt colours a hash of 0.5 picks index 4.
                val shirtBase =
                    shirt[(hash01(r + 3, c + t * 5 + side * 40) * shirt.size).toInt().coerceAtMost(shirt.size - 1)]
                // Empty seats show the darkened tier tone; back rows are slightly darker for depth.
                val shirtCol = if (empty) {
                    tone.map { mix(it, Color.Black, 0.25f) }[0]
                } else {
                    mix(mix(shirtBase, tone[0], 0.62f), Color.Black, 0.10f * far)
                }
                // The shirt fills the lower 62% of the cell. The extra half pixel overlaps the
                // next row so no hairline gap shows.
                drawRect(
                    shirtCol,
                    Offset(cx, cy + cell * 0.38f),
                    Size(cw, cell * 0.62f + 0.5f)
                )
                if (!empty) {
                    val skinC = skin[(hash01(c * 5 + t, r * 9 + side) * skin.size).toInt()
                        .coerceAtMost(skin.size - 1)]
                    drawCircle(
                        // Skin pulled toward the tier tint, more so further back.
                        mix(skinC, tone[0], 0.35f + 0.20f * far),
                        cw * 0.25f,
                        Offset(cx + cw * 0.5f, cy + cell * 0.30f)
                    )
                }
            }
        }
        // Divider between tiers plus the shadow each tier casts on the one in front of it.
        val dx = if (side == 0) xT + tierW else xT
        drawLine(
            Color.White.copy(alpha = 0.30f),
            Offset(dx, y0),
            Offset(dx, y0 + h),
            strokeWidth = 3f
        )
        val shadeX = if (side == 0) xT + tierW - tierW * 0.18f else xT
        drawRect(
            Color.Black.copy(alpha = 0.22f),
            Offset(shadeX, y0),
            Size(tierW * 0.18f, h)
        )
    }
    // A gradient darkens the block toward its outer edge, fading to transparent at the front edge.
    drawRect(
        Brush.horizontalGradient(
            listOf(Color.Black.copy(alpha = 0.5f), Color.Transparent),
            startX = if (side == 0) xOuter else xOuter + standW,
            endX = if (side == 0) xOuter + standW else xOuter
        ), Offset(xOuter, y0), Size(standW, h)
    )
    // A thin pale pillar marks the front edge of the block.
    val pillarX = if (side == 0) xOuter + standW - 2f else xOuter
    drawRect(Color(0xFF9AA3B5), Offset(pillarX, y0), Size(2.5f, h))
}

/**
 * Draws the grass bands and the white markings: touchlines, halfway line, centre circle, both
 * penalty and six-yard boxes, penalty spots and arcs. Sizes are given in world units.
 */
private fun DrawScope.drawPitch(lay: PitchLayout) {
    val bands = 12
    val bandH = lay.length / bands
    // Twelve alternating bands, each extended by half a pixel so adjacent bands leave no hairline
    // seam.
    for (i in 0 until bands) {
        val col = if (i % 2 == 0) Color(0xFF3A9C48) else Color(0xFF338F40)
        drawRect(col, Offset(lay.left, lay.top + i * bandH), Size(lay.width, bandH + 0.5f))
    }
    val line = Color.White.copy(alpha = 0.88f)
    // The line width scales with the pitch but never drops below 2 pixels.
    val stroke = lay.len(0.035f).coerceAtLeast(2f)


    drawRect(line, Offset(lay.left, lay.top), Size(lay.width, lay.length), style = Stroke(stroke))
    drawLine(
        line,
        Offset(lay.left, lay.top + lay.length / 2f),
        Offset(lay.left + lay.width, lay.top + lay.length / 2f),
        strokeWidth = stroke
    )
    val center = Offset(lay.left + lay.width / 2f, lay.top + lay.length / 2f)
    drawCircle(line, lay.len(0.8f), center, style = Stroke(stroke))
    drawCircle(line, lay.len(0.05f), center)

    val boxW = lay.len(2.6f)
    val boxH = lay.len(1.0f)
    val sixW = lay.len(1.5f)
    val sixH = lay.len(0.4f)
    drawRect(
        line,
        Offset(center.x - boxW / 2f, lay.top),
        Size(boxW, boxH),
        style = Stroke(stroke)
    )
    drawRect(
        line,
        Offset(center.x - sixW / 2f, lay.top),
        Size(sixW, sixH),
        style = Stroke(stroke)
    )
    drawRect(
        line,
        Offset(center.x - boxW / 2f, lay.top + lay.length - boxH),
        Size(boxW, boxH),
        style = Stroke(stroke)
    )
    drawRect(
        line,
        Offset(center.x - sixW / 2f, lay.top + lay.length - sixH),
        Size(sixW, sixH),
        style = Stroke(stroke)
    )

    val spot = lay.len(0.7f)
    val arc = lay.len(0.8f)
    drawCircle(
        line,
        lay.len(0.04f),
        Offset(center.x, lay.top + spot)
    )
    drawCircle(
        line,
        lay.len(0.04f),
        Offset(center.x, lay.top + lay.length - spot)
    )

    // Angles run clockwise from the +x axis with y pointing down. The 22° to 158° arc therefore
    // lies below the top penalty spot, bulging toward the centre of the field. The bottom arc,
    // from 202° to 338°, is its mirror image.
    drawArc(
        line,
        startAngle = 22f,
        sweepAngle = 136f,
        useCenter = false,
        topLeft = Offset(
            center.x - arc,
            lay.top + spot - arc
        ),
        size = Size(arc * 2f, arc * 2f),
        style = Stroke(stroke)
    )
    drawArc(
        line,
        startAngle = 202f,
        sweepAngle = 136f,
        useCenter = false,
        topLeft = Offset(
            center.x - arc,
            lay.top + lay.length - spot - arc
        ),
        size = Size(arc * 2f, arc * 2f),
        style = Stroke(stroke)
    )
}

/**
 * Computes the net's four corners for one goal. sign is -1 for the top goal and +1 for the bottom
 * goal, so the net extends away from the pitch.
 */
private fun goalShape(lay: PitchLayout, top: Boolean): GoalShape {
    val halfPx = lay.len(SoccerConfig.GOAL_HALF)
    val centerX = lay.left + lay.width / 2f
    val depthPx = lay.len(GOAL_DEPTH)
    val sign = if (top) -1f else 1f
    val lineY = if (top) lay.top else lay.top + lay.length
    val gapPx = lay.len(0.27f)
    // The net starts gapPx (0.27 units) beyond the goal line and reaches depthPx further out, with
    // its front edge at lineY + sign * gap.
    val frontY = sign * gapPx + lineY
    val backY = (depthPx + gapPx) * sign + lineY
    // The net is 6% wider than the goal mouth, so the side bars drawn in drawGoalFrame slant
    // outward from the posts.
    val splay = 1.06f
    val x0 = centerX - halfPx * splay
    val x1 = centerX + halfPx * splay
    return GoalShape(
        Offset(x0, frontY),
        Offset(x1, frontY),
        Offset(x0, backY),
        Offset(x1, backY),
        sign,
        lineY,
        gapPx
    )
}

/**
 * Draws the translucent net box with cords, side posts and a back bar. Bounds come from min and
 * max of the front and back y values, so the same code serves both goals.
 */
private fun DrawScope.drawNetMesh(g: GoalShape) {
    // For the top goal the back edge has the smaller y, and for the bottom goal the larger. The
    // back bar uses sign to pick the matching edge.
    val minY = min(g.fl.y, g.bl.y)
    val maxY = max(g.fl.y, g.bl.y)
    val leftX = g.fl.x
    val rightX = g.fr.x
    val w = rightX - leftX
    val h = maxY - minY

    // Net interior
    drawRect(
        color = Color(0xFFE6EBEF).copy(alpha = 0.28f),
        topLeft = Offset(leftX, minY),
        size = Size(w, h)
    )

    // With 16 columns and 3 rows, the loops below draw 15 vertical and 2 horizontal interior
    // cords. The outer edges come from the posts and the back bar.
    val cols = 16
    val rows = 3
    val mesh = Color(0xFFF4F7F9)

    // Vertical cords
    for (i in 1 until cols) {
        val x = leftX + i * w / cols.toFloat()
        drawLine(
            color = mesh.copy(alpha = 0.8f),
            start = Offset(x, minY),
            end = Offset(x, maxY),
            strokeWidth = 1.5f
        )
    }

    // Horizontal cords
    for (i in 1 until rows) {
        val y = i * h / rows.toFloat() + minY
        drawLine(
            color = mesh.copy(alpha = 0.6f),
            start = Offset(leftX, y),
            end = Offset(rightX, y),
            strokeWidth = 1.2f
        )
    }

    // Side posts
    val post = Color(0xFFC3CAD1)
    drawLine(
        color = post,
        start = Offset(leftX, minY),
        end = Offset(leftX, maxY),
        strokeWidth = 2.4f
    )
    drawLine(
        color = post,
        start = Offset(rightX, minY),
        end = Offset(rightX, maxY),
        strokeWidth = 2.4f
    )

    // Back edge of the net
    val backY = if (g.sign < 0) minY else maxY

    // The back bar is the thickest stroke. The highlight under it is offset 1.2 pixels toward the
    // pitch side of the net.
    drawLine(
        color = post,
        start = Offset(leftX, backY),
        end = Offset(rightX, backY),
        strokeWidth = 3.4f
    )

    // Highlight just inside the back edge
    drawLine(
        color = Color.White.copy(alpha = 0.7f),
        start = Offset(leftX, backY + if (g.sign < 0) 1.2f else -1.2f),
        end = Offset(rightX, backY + if (g.sign < 0) 1.2f else -1.2f),
        strokeWidth = 1.0f
    )
}

/**
 * Part of the static layer: paints a dark gradient pocket of goal depth beyond each goal line,
 * dense at the far end and faint at the line, plus a shadow strip just outside the line.
 */
private fun DrawScope.drawGoals(lay: PitchLayout) {
    listOf(true, false).forEach { top ->
        val g = goalShape(lay, top)
        val goalW = g.fr.x - g.fl.x
        val depthPx = lay.len(GOAL_DEPTH)
        // The pocket rect always spans depthPx. It starts at lineY - depthPx for the top goal and
        // at lineY for the bottom goal.
        val gy = if (top) g.lineY - depthPx else g.lineY
        drawRect(
            Brush.verticalGradient(
                if (top) listOf(Color(0x66052010), Color(0x14052010))
                else listOf(Color(0x14052010), Color(0x66052010)),
                startY = gy, endY = gy + depthPx
            ),
            Offset(g.fl.x, gy), Size(goalW, depthPx)
        )
        // The shadow sits 0.2 bar widths outward from the goal line.
        val barW = lay.len(0.07f).coerceAtLeast(4f)
        drawLine(
            Color.Black.copy(alpha = 0.3f),
            Offset(g.fl.x, g.lineY - g.sign * barW * 0.2f),
            Offset(g.fr.x, g.lineY - g.sign * barW * 0.2f),
            strokeWidth = barW * 0.9f
        )
    }
}

/**
 * Draws each goal's net and then a metal frame. Side bars run from the net's front corners back to
 * posts on the goal line, and a crossbar joins the front corners. The posts lp and rp use the
 * unsplayed goal half-width, so the side bars slant.
 */
private fun DrawScope.drawGoalFrame(lay: PitchLayout) {
    val halfPx = lay.len(SoccerConfig.GOAL_HALF)
    val centerX = lay.left + lay.width / 2f
    listOf(true, false).forEach { top ->
        val g = goalShape(lay, top)
        val barW = lay.len(0.085f).coerceAtLeast(5f)
        drawNetMesh(g)
        val lp = Offset(centerX - halfPx, g.lineY)
        val rp = Offset(centerX + halfPx, g.lineY)
        // lift points away from the pitch. Shadows are shifted by -lift, which moves them toward
        // the pitch by half a bar width.
        val lift = Offset(0f, g.sign * barW * 0.5f)
        fun drawFrameShadow(a: Offset, b: Offset) {
            drawLine(
                Color.Black.copy(alpha = 0.3f),
                Offset(a.x, a.y - lift.y),
                Offset(b.x, b.y - lift.y),
                strokeWidth = barW * 1.25f, cap = StrokeCap.Round
            )
        }

        // Three strokes build a rounded metal look: a dark outer edge, a light body, and a thin
        // white highlight nudged slightly away from the pitch.
        fun drawFrameBody(a: Offset, b: Offset) {
            drawLine(
                Color(0xFF9AA3AB),
                a,
                b,
                strokeWidth = barW * 1.1f,
                cap = StrokeCap.Round
            )
            drawLine(
                Color(0xFFE8ECEF),
                a,
                b,
                strokeWidth = barW * 0.8f,
                cap = StrokeCap.Round
            )
            drawLine(
                Color.White,
                Offset(a.x, a.y + lift.y * 0.2f),
                Offset(b.x, b.y + lift.y * 0.2f),
                strokeWidth = barW * 0.3f,
                cap = StrokeCap.Round
            )
        }

        drawFrameShadow(g.fl, g.fr)
        // The side bars are clipped to the outer side of the goal line. Their round caps at the
        // posts would otherwise poke onto the pitch.
        val clip = if (top) Rect(0f, 0f, size.width, g.lineY)
        else Rect(0f, g.lineY, size.width, size.height)
        clipRect(clip.left, clip.top, clip.right, clip.bottom) {
            drawFrameShadow(g.fl, lp); drawFrameShadow(g.fr, rp)
            drawFrameBody(g.fl, lp); drawFrameBody(g.fr, rp)
        }
        // The crossbar is drawn last and unclipped, so it covers the ends of the side bars.
        drawFrameBody(g.fl, g.fr)
    }
}

/**
 * Shows the full pull range around the selected piece. The gradient is slightly lighter midway and
 * darkest at the rim.
 */
private fun DrawScope.drawPullRange(c: Offset, max: Float) {
    // The whole pull budget as a filled translucent bubble.
    drawCircle(
        brush = Brush.radialGradient(
            listOf(
                Color.Black.copy(alpha = 0.30f),
                Color.Black.copy(alpha = 0.22f),
                Color.Black.copy(alpha = 0.34f),
            ),
            center = c, radius = max
        ),
        radius = max, center = c,
    )
    // Hairline edge so the bubble's boundary always shows.
    drawCircle(Color.White.copy(alpha = 0.22f), radius = max, center = c, style = Stroke(2.5f))
}

private fun lighten(c: Color, t: Float): Color = lerpColor(c, Color.White, t)
private fun darken(c: Color, t: Float): Color = lerpColor(c, Color.Black, t)

/**
 * Blits the cached disc sprite, then draws the state-dependent overlays live: the pulsing turn
 * rings, the selection ring and the goalie marker.
 */
private fun DrawScope.drawDisc(
    c: Offset,
    r: Float,
    seat: Int,
    ui: SoccerUiState,
    body: Int,
    pulse: Float,
    canAim: Boolean,
    dragSlot: Int,
    sprite: ImageBitmap,
) {
    // The disc's slot is its seat's position in ui.seats, with an absent seat treated as slot 0.
    // Slot 0 is the local player.
    val slot = ui.seats.indexOf(seat).coerceAtLeast(0)
    // Pre-rendered disc sprite centred on the piece; pulse and selection rings are drawn live on top.
    val half = sprite.width / 2f
    drawImage(sprite, topLeft = Offset(c.x - half, c.y - half))
    val mine = slot == 0
    // The first piece of each team is treated as the goalie and gets a small yellow dot near the
    // bottom of the disc.
    val goalie = body % SoccerConfig.PIECES_PER_TEAM == 0

    // Pulsing rings mark every disc of the side whose turn it is, while aiming and before a winner
    // exists. On the local side they disappear once a piece is selected.
    if (ui.phase == SoccerPhase.Aiming && ui.winner == null && ui.turn == slot) {
        if (!mine || dragSlot < 0) {
            drawCircle(Color.White.copy(alpha = 0.10f + 0.16f * pulse), r * (1.34f + 0.1f * pulse), c)
            drawCircle(
                Color.White.copy(alpha = 0.7f + 0.3f * pulse), r * (1.16f + 0.08f * pulse), c,
                style = Stroke(r * 0.15f)
            )
        }
    }
    // The selected own piece gets a steady yellow ring. With dragSlot at -1, no body matches.
    if (mine && dragSlot == body % SoccerConfig.PIECES_PER_TEAM) {
        drawCircle(Color(0xFFFFD54F), r * 1.2f, c, style = Stroke(r * 0.12f))
    }
    if (goalie) {
        drawCircle(
            Color(0xFFFFD54F),
            r * 0.13f,
            Offset(c.x, c.y + r * 0.86f)
        )
        drawCircle(
            Color.Black.copy(alpha = 0.5f),
            r * 0.13f,
            Offset(c.x, c.y + r * 0.86f),
            style = Stroke(r * 0.03f)
        )
    }
}

// Half the side of a disc sprite, leaving room for the shadow and rim.
private fun discSpriteHalf(r: Float): Int = ceil(r * 1.7f).toInt()

/**
 * Paints a disc in sprite space. It draws a drop shadow, a side wall, the seat-coloured top with a
 * top-left light, a metal rim, a flag inset of 0.7r clipped to a circle with gloss, then specular
 * and shadow arcs and a dark outline.
 */
private fun DrawScope.drawDiscBody(
    c: Offset,
    r: Float,
    seat: Int,
    team: SoccerTeam,
    flags: Map<String, Painter>,
) {
    val base = soccerSeatColor(seat) // seat colour
    // The drop shadow is offset down-right by up to 0.34r. discSpriteHalf's 1.7r half-size leaves
    // room for it.
    drawCircle(Color.Black.copy(alpha = 0.3f), r * 1.02f, Offset(c.x + r * 0.12f, c.y + r * 0.34f))
    val thick = r * 0.17f
    // Eight darkened circles stacked downward from 0.17r to 0.02r form the disc's edge. They are
    // drawn from the lowest up, so the top face covers all but the lower rim.
    for (i in 8 downTo 1) {
        drawCircle(
            darken(base, 0.62f),
            r,
            Offset(c.x, c.y + thick * i / 8f)
        )
    }
    drawCircle(
        Brush.radialGradient(
            listOf(lighten(base, 0.55f), base, darken(base, 0.45f)),
            Offset(c.x - r * 0.35f, c.y - r * 0.4f), r * 1.5f
        ),
        r, c
    )
    drawCircle(
        Brush.linearGradient(
            listOf(Color.White.copy(alpha = 0.85f), Color(0xFF9AA3AB).copy(alpha = 0.7f)),
            Offset(c.x - r, c.y - r), Offset(c.x + r, c.y + r)
        ),
        r, c, style = Stroke(r * 0.10f)
    )


    val teamR = r * 0.7f
    val rim = r * 0.05f
    drawCircle(Color.Black.copy(alpha = 0.55f), teamR + rim, c)
    val flagRect = Rect(Offset(c.x - teamR, c.y - teamR), Size(2f * teamR, 2f * teamR))
    val clip = Path().apply {
        addOval(flagRect)
    }
    // Clipping to the oval keeps the rectangular flag, and its gloss overlay, inside the round
    // inset.
    clipPath(clip) {
        drawFlag(flags[team.id], flagRect)
        drawRect(
            Brush.radialGradient(
                listOf(
                    Color.White.copy(alpha = 0.4f),
                    Color.Transparent, Color.Black.copy(alpha = 0.3f)
                ),
                Offset(c.x - teamR * 0.4f, c.y - teamR * 0.5f), teamR * 1.7f
            ),
            flagRect.topLeft, flagRect.size
        )
    }
    // The white arc from 198° to 270° sits at the upper left, and the dark arc from 18° to 90° at
    // the lower right, matching the light from top-left.
    drawArc(
        Color.White.copy(alpha = 0.75f), 198f, 72f, false,
        Offset(c.x - r * 0.86f, c.y - r * 0.86f), Size(r * 1.72f, r * 1.72f),
        style = Stroke(r * 0.07f, cap = StrokeCap.Round)
    )
    drawCircle(
        Color.White.copy(alpha = 0.9f), r * 0.045f,
        Offset(c.x - r * 0.62f, c.y - r * 0.68f)
    )
    drawArc(
        Color.Black.copy(alpha = 0.28f), 18f, 72f, false,
        Offset(c.x - r * 0.86f, c.y - r * 0.86f), Size(r * 1.72f, r * 1.72f),
        style = Stroke(r * 0.07f, cap = StrokeCap.Round)
    )
    drawCircle(Color.Black.copy(alpha = 0.7f), r, c, style = Stroke(rim))
    team.id.length
}

/**
 * Renders one disc into an offscreen bitmap for the sprite cache, using scope only for its density
 * and layout direction. For r = 30, half is 51, so the bitmap is 102×102 with the disc centred at
 * (51, 51).
 */
private fun renderDiscSprite(
    scope: DrawScope,
    r: Float,
    seat: Int,
    teamId: String,
    flags: Map<String, Painter>,
): ImageBitmap {
    val half = discSpriteHalf(r)
    val dim = half * 2
    val img = ImageBitmap(dim, dim)
    val canvas = androidx.compose.ui.graphics.Canvas(img)
    CanvasDrawScope().draw(
        scope, scope.layoutDirection, canvas, Size(2f * half, 2f * half)
    ) {
        drawDiscBody(Offset(half.toFloat(), half.toFloat()), r, seat, SoccerTeams.byId(teamId), flags)
    }
    return img
}

// Pentagon panels of the ball: the 12 icosahedron vertices as panel centres,
// each with five corners on the unit sphere around it.
private val ballPanels: BallPanels by lazy {
    // The 12 vertices (0, ±1, ±φ) and their cyclic permutations, with φ the golden ratio, form an
    // icosahedron. Three permutations times four sign pairs give 12 points, normalised below onto
    // the unit sphere.
    val phi = ((sqrt(5.0) + 1.0) / 2.0).toFloat()
    val raw = ArrayList<FloatArray>()
    for (a in listOf(-1f, 1f)) {
        for (b in listOf(-phi, phi)) {
            raw.add(floatArrayOf(0f, a, b))
            raw.add(floatArrayOf(a, b, 0f))
            raw.add(floatArrayOf(b, 0f, a))
        }
    }
    val centers = raw.map { v ->
        val n = sqrt(v[0] * v[0] + v[1] * v[1] + v[2] * v[2])
        floatArrayOf(v[0] / n, v[1] / n, v[2] / n)
    }
    // For each centre n, u = n × ref and v = n × u form an orthonormal tangent frame. ref switches
    // to the y axis when n is close to the x axis, so the cross product never degenerates.
    val corners = centers.map { n ->
        val ref = if (abs(n[0]) < 0.8f) floatArrayOf(1f, 0f, 0f) else floatArrayOf(0f, 1f, 0f)
        // Two tangent axes at the panel centre.
        val t = floatArrayOf(
            n[1] * ref[2] - n[2] * ref[1],
            n[2] * ref[0] - ref[2] * n[0],
            n[0] * ref[1] - n[1] * ref[0]
        )
        val tl = sqrt(t[0] * t[0] + t[1] * t[1] + t[2] * t[2])
        val u = floatArrayOf(t[0] / tl, t[1] / tl, t[2] / tl)
        val v = floatArrayOf(
            n[1] * u[2] - n[2] * u[1],
            n[2] * u[0] - u[2] * n[0],
            n[0] * u[1] - n[1] * u[0]
        )
        (0 until 5).map { k ->
            val ang = k * 2.0 * PI / 5.0
            val ca = cos(ang).toFloat()
            val sa = sin(ang).toFloat()
            // Each corner lies 0.37 radians of arc from its centre, at 72° steps. Because u and v
            // are unit vectors orthogonal to n, every corner stays on the unit sphere.
            val cr = cos(0.37f)
            val sr = sin(0.37f)
            floatArrayOf(
                n[0] * cr + (u[0] * ca + v[0] * sa) * sr,
                n[1] * cr + (u[1] * ca + v[1] * sa) * sr,
                n[2] * cr + (u[2] * ca + v[2] * sa) * sr
            )
        }
    }
    BallPanels(centers, corners)
}

/**
 * Draws a rolling ball: a shadow, the base colour, and then the pentagon panels of ballPanels
 * rotated by rot. rot is read as a row-major 3×3 matrix of 9 floats.
 */
fun DrawScope.drawBall(
    c: Offset,
    r: Float,
    rot: List<Float>,
    flip: Boolean,
    style: SoccerBall = SoccerBalls.all.first()
) {
    drawCircle(
        Color.Black.copy(alpha = 0.3f),
        r,
        Offset(c.x + r * 0.15f, c.y + r * 0.22f)
    )
    drawCircle(style.base, r, c)
    // On a flipped board the screen x and y of the projection are both negated, a 180° turn in the
    // screen plane, so the ball matches the mirrored pieces. Screen y is additionally negated so
    // world up points up on screen.
    val z = if (flip) -1f else 1f
    // Rotates a unit vector by the 3x3 ball rotation into screen space.
    fun project(n: FloatArray): FloatArray = floatArrayOf(
        (rot[0] * n[0] + rot[1] * n[1] + rot[2] * n[2]) * z,
        -z * (rot[3] * n[0] + rot[4] * n[1] + rot[5] * n[2]),
        (rot[6] * n[0] + rot[7] * n[1] + rot[8] * n[2])
    )
    val basis = ballPanels
    val clip = Path().apply {
        addOval(Rect(Offset(c.x - r, c.y - r), Size(2f * r, 2f * r)))
    }
    // Clipping to the ball circle trims panel edges that project past the outline.
    clipPath(clip) {
        for (i in basis.centers.indices) {
            // Panels whose centre faces away, with z below 0.12, are skipped. This also drops
            // panels seen nearly edge-on at the outline.
            if (project(basis.centers[i])[2] < 0.12f) continue
            val poly = Path()
            for ((k, v) in basis.corners[i].withIndex()) {
                val q = project(v)
                val x = c.x + q[0] * r
                val y = c.y + q[1] * r
                if (k == 0) poly.moveTo(x, y) else poly.lineTo(x, y)
            }
            poly.close()
            drawPath(poly, style.panel)
        }
        // Spherical shading over the panels.
        drawCircle(
            Brush.radialGradient(
                listOf(
                    Color.White.copy(alpha = 0.55f), Color.Transparent,
                    Color.Black.copy(alpha = 0.42f)
                ),
                Offset(c.x - r * 0.32f, c.y - r * 0.38f), r * 1.45f
            ),
            r, c
        )
    }
    drawCircle(Color.Black.copy(alpha = 0.45f), r, c, style = Stroke(r * 0.09f))
}

/**
 * Draws the slingshot cue: a tether from the piece to the finger, plus an arrow pointing opposite
 * the pull, whose length and colour grow with pull strength.
 */
private fun DrawScope.drawAimArrow(c: Offset, pull: Offset, max: Float, r: Float) {
    val len = hypot(pull.x, pull.y)
    // Pulls under 4 pixels draw nothing, which also avoids dividing by a near-zero length.
    if (len < 4f) return
    val f = (len / max).coerceIn(0f, 1f)   // pull strength 0..1
    val dx = -pull.x / len
    val dy = -pull.y / len

    // The colour runs from teal to yellow over the first half of f and from yellow to red over the
    // second. For example, f = 0.25 is halfway between teal and yellow.
    val color = if (f < 0.5f) lerpColor(Color(0xFF7CF0D4), Color(0xFFFFD54F), f * 2f)
    else lerpColor(Color(0xFFFFD54F), Color(0xFFFF5252), (f - 0.5f) * 2f)

    // Finger-drag cue: tether from the piece to the finger + finger nub.
    drawLine(Color.White.copy(alpha = 0.45f), c, Offset(c.x + pull.x, c.y + pull.y), strokeWidth = r * 0.12f)
    drawCircle(Color.White.copy(alpha = 0.5f), r * 0.24f, Offset(c.x + pull.x, c.y + pull.y))

    // The arrow starts at the disc edge. For r = 30, max = 306 and f = 0.5, the tip lies 39 +
    // 145.35 = 184.35 pixels from the centre.
    val len2 = r * 1.3f + f * max * 0.95f
    val tip = Offset(c.x + dx * len2, c.y + dy * len2)
    val shaft = r * (0.26f + f * 0.16f)
    drawLine(Color.Black.copy(alpha = 0.4f), Offset(c.x + dx * r, c.y + dy * r), tip, strokeWidth = shaft + 4f)
    drawLine(color, Offset(c.x + dx * r, c.y + dy * r), tip, strokeWidth = shaft)
    // Arrow head.
    val head = r * 0.8f
    // (px, py) is the direction rotated 90°. The head's apex lies one head length past the tip,
    // and its base corners sit 0.8 head lengths to either side of the tip.
    val px = -dy
    val py = dx
    val path = Path().apply {
        moveTo(tip.x + dx * head, tip.y + dy * head)
        lineTo(tip.x + px * head * 0.8f, tip.y + py * head * 0.8f)
        lineTo(tip.x - px * head * 0.8f, tip.y - py * head * 0.8f)
        close()
    }
    drawPath(path, color)
}

/**
 * Blends the four channels linearly, with t clamped to 0..1. For example, t = 0.5 between black
 * and white gives mid grey at the averaged alpha.
 */
fun lerpColor(a: Color, b: Color, t: Float): Color {
    val k = t.coerceIn(0f, 1f)
    return Color(
        a.red + (b.red - a.red) * k,
        a.green + (b.green - a.green) * k,
        a.blue + (b.blue - a.blue) * k,
        a.alpha + (b.alpha - a.alpha) * k
    )
}

/**
 * Unclamped linear blend of two offsets.
 */
private fun lerpO(a: Offset, b: Offset, t: Float): Offset =
    Offset(a.x + (b.x - a.x) * t, a.y + (b.y - a.y) * t)

/**
 * Seat 0 is blue and any other seat is red.
 */
fun soccerSeatColor(seat: Int): Color =
    if (seat == 0) Color(0xFF3A63E0) else Color(0xFFE5484D)

/**
 * Fits the field plus its margins into the canvas between the insets, preserving aspect ratio and
 * centring it. left and top point at the field corner itself.
 */
fun pitchLayout(
    w: Float,
    h: Float,
    topInset: Float,
    bottomInset: Float,
    flip: Boolean,
): PitchLayout {
    // The extra 1.5 and 1.76 world units are the two side margins of 0.75 and the two end margins
    // of 0.88.
    val worldW = SoccerConfig.WIDTH + 1.5f
    val worldH = SoccerConfig.LENGTH + 1.76f
    val availH = (h - topInset - bottomInset).coerceAtLeast(1f)
    val scale = min(w / worldW, availH / worldH)
    val fieldW = worldW * scale
    val fieldH = worldH * scale
    // Example with a field 6 by 10, w = 900, h = 2000 and insets 300 and 150. The world box is 7.5
    // by 11.76 and availH is 1550. The scale is min(120, 131.8) = 120, so left = 0 + 90 = 90 and
    // top = 300 + 69.4 + 105.6 = 475.
    val left = (w - fieldW) / 2f + 0.75f * scale
    val top = topInset + (availH - fieldH) / 2f + 0.88f * scale
    return PitchLayout(left, top, scale, flip)
}
