/*
 * Draws a 3D bowling lane on a Compose Canvas and turns drags into rolls. Scene points are given
 * in lane coordinates (x across, y up, z down the lane) and projected to the screen by LaneCamera.
 * BowlingLane keeps the held, dragging and released state, hands those holders to trackDrag inside
 * pointerInput, and on each frame calls drawLane (which draws the backdrop first) and then draws
 * pins and ball sorted far to near. The poly and floorLine helpers turn lane-space shapes into
 * paths and lines. fingerVelocityOnLane is a separate helper that turns timed finger samples into
 * a release velocity.
 */
package ir.braranix.app.features.game.presentation.screen.bowling

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import ir.braranix.app.shared.engine.games.bowling.BowlingConfig
import ir.braranix.app.shared.engine.games.bowling.Roll
import kotlinx.coroutines.delay
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sin

/**
 * Used both as the ball's radius in lane units and as the height of its centre above the floor, so
 * a ball with no lift rests on the floor.
 */
private const val BALL_Y = 0.105f
/**
 * Lane-space z of the near end of every floor strip, which lies behind the foul line at z = -0.25.
 */
private const val LANE_NEAR_Z = -4.0f
/**
 * Pin height in lane units; the profile's height fractions are scaled by it, and pinIcon divides
 * by it to turn a pixel height into a radius scale.
 */
private const val PIN_HEIGHT = 0.38f

/**
 * Release velocity from the finger path at lift-off, measured over
 * roughly the last 90 ms (and never less than 25 ms). Zero when there
 * is too little to read.
 */
internal fun fingerVelocityOnLane(
    samples: List<Pair<Long, Offset>>,
): Offset {
    // A single sample has no interval to measure.
    if (samples.size < 2) return Offset.Zero
    val (tEnd, pEnd) = samples.last()
    var startIdx = samples.lastIndex
    // Walks back while the earlier sample is still within 90 ms of the last one. With samples at
    // 0, 20, 40, … 120 ms this stops at index 2 (40 ms), because the sample at 20 ms is 100 ms
    // old.
    while (startIdx > 0 &&
        tEnd - samples[startIdx - 1].first <= 90L
    ) {
        startIdx--
    }
    // If no earlier sample lies within 90 ms, the previous sample is used so there is still one
    // interval.
    if (startIdx == samples.lastIndex) startIdx = samples.lastIndex - 1
    // Too short a window amplifies finger jitter — widen it until the
    // interval is at least 25 ms.
    while (startIdx > 0 &&
        tEnd - samples[startIdx].first < 25L
    ) {
        startIdx--
    }
    // In the example this is 0.08 s, so the result is the displacement from the 40 ms sample
    // divided by 0.08, in the samples' position units per second.
    val dtSec = (tEnd - samples[startIdx].first) / 1000f
    // Equal timestamps give zero elapsed time, which would divide by zero.
    if (dtSec <= 0f) return Offset.Zero
    return (pEnd - samples[startIdx].second) / dtSec
}

// Pin silhouette: pairs of (height fraction, radius).
private val PinProfile = floatArrayOf(
    0.000f, 0.040f, 0.080f, 0.052f, 0.200f,
    0.060f, 0.350f, 0.052f, 0.500f, 0.038f,
    0.650f, 0.030f, 0.750f, 0.032f, 0.850f,
    0.042f, 0.930f, 0.044f, 1.000f, 0.030f,
)

/**
 * Linearly interpolates the pin radius at height fraction t in [0, 1]. For t = 0.275 the scan
 * stops at i = 4 (y 0.2, r 0.060) with the next pair at 0.35 and 0.052, so f = 0.5 and the radius
 * is 0.056.
 */
private fun profileRadius(t: Float): Float {
    var i = 0
    // Steps two entries at a time to the last profile pair whose successor is not below t. At t =
    // 1 this stops at i = 16, so i + 3 stays inside the array.
    while (i < PinProfile.size - 2 && PinProfile[i + 2] < t) i += 2
    val (y0, r0) = PinProfile[i] to PinProfile[i + 1]
    val y1 = PinProfile[i + 2]
    val r1 = PinProfile[i + 3]
    val f =
        if (y1 > y0) ((t - y0) / (y1 - y0)).coerceIn(0f, 1f) else 0f
    return r0 + (r1 - r0) * f
}

private val Gold = Color(0xFFFFC857)
private val Magenta = Color(0xFFFF2E93)
private val Cyan = Color(0xFF4FC3F7)

// Finger holes on the unit sphere: three on the front, three on the back.
private val HoleOffsets = listOf(
    Triple(-0.16f, 0.22f, 0.96f),
    Triple(0.16f, 0.22f, 0.96f),
    Triple(0f, -0.08f, 0.99f),
    Triple(-0.3f, -0.22f, -0.93f),
    Triple(0.3f, -0.22f, -0.93f),
    Triple(0f, 0.08f, -0.99f),
)

// A tilted ring of points on the unit sphere for the swirl pattern.
private val SwirlPoints = List(18) { i ->
    val a = i / 18f * 2f * PI.toFloat()
    // Points start on a circle in the xy-plane and are turned 0.5 rad about the x axis, giving 18
    // points 20° apart.
    val c = cos(a)
    val s = sin(a)
    Triple(c, cos(0.5f) * s, s * sin(0.5f))
}

/**
 * 3D bowling lane: draws the lane, pins and ball, and turns a drag on
 * the player's turn into a [Roll].
 */
@Composable
fun BowlingLane(
    ui: BowlingUiState,
    onRoll: (Roll) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Needed to turn the 150 dp foot-line margin into pixels inside pointerInput.
    val density = LocalDensity.current
    // Live ball position (lane x, z) while dragging, and the release
    // point kept until the turn resolves.
    val heldState = remember { mutableStateOf(Offset(0f, 0f)) }
    // Offset holds lane x in x and lane z in y, so aim.y is later used as a depth.
    val held by heldState
    val draggingState = remember { mutableStateOf(false) }
    val dragging by draggingState
    // Non-null from release until the phase leaves Aiming or the 2.5 s timeout, so the ball keeps
    // showing at the release point until the game state supplies a moving ball.
    val releasedState = remember { mutableStateOf<Offset?>(null) }
    var released by releasedState

    // Clear a dangling release once the turn resolves.
    LaunchedEffect(ui.phase) {
        // Keyed on phase, so the clear runs on every phase change; it is skipped while the phase
        // is still Aiming.
        if (ui.phase != BowlingPhase.Aiming) released = null
    }
    // Safety clear if a gesture never produced a roll.
    LaunchedEffect(released) {
        if (released != null) {
            // Changing released restarts this effect and cancels any pending delay, so each new
            // release gets a full 2.5 s.
            delay(2500)
            released = null
        }
    }

    // Aiming is allowed only for turn 0 and only while no winner is set; this value keys
    // pointerInput below.
    val canAim = ui.phase == BowlingPhase.Aiming &&
        ui.turn == 0 && ui.winner == null

    // Impact screen-shake whenever pins are hit.
    val shake = remember { Animatable(0f) }
    // Keyed on the count, so each new hit restarts the shake; a count of zero never triggers it.
    LaunchedEffect(ui.pinHitCount) {
        if (ui.pinHitCount > 0) {
            // Jumps to full strength, then decays to rest over 240 ms.
            shake.snapTo(1f)
            shake.animateTo(0f, tween(240))
        }
    }
    Canvas(
        modifier = modifier
            .graphicsLayer {
                // Reading the animated value inside graphicsLayer lets the shake update the layer
                // without recomposing the composable.
                val s = shake.value
                // The offset swings at up to 5 px horizontally and 4 px vertically, scaled by s,
                // so the motion oscillates and dies out as s falls to 0.
                translationX =
                    sin(38f * s) * 5f * s
                translationY =
                    cos(31f * s) * 4f * s
            }
            .pointerInput(canAim) {
                // When canAim changes the block restarts, so on the opponent's turn or after a win
                // no gesture is read.
                if (!canAim) return@pointerInput
                // Built from the pointer area's size so touches are mapped with the same
                // projection that draw uses on a canvas of the same size.
                val camera = LaneCamera(size.width.toFloat(), size.height.toFloat())
                // Touches starting above this screen line are ignored.
                val footLineY =
                    camera.project(0f, 0f, 0f).y -
                        with(density) { 150.dp.toPx() }
                val maxAim = BowlingConfig.START_X_MAX
                awaitEachGesture {
                    // trackDrag is handed the MutableState holders themselves, not their values,
                    // along with the aim limits from BowlingConfig.
                    trackDrag(footLineY, camera, onRoll, draggingState, maxAim, BowlingConfig.START_Z_MAX, heldState, releasedState)
                }
            },
    ) {
        // A new camera is built on every draw so the projection follows the canvas size.
        val camera = LaneCamera(size.width, size.height)
        drawLane(camera)

        // Pins and ball are drawn far to near.
        class Item(val z: Float, val draw: () -> Unit)

        val items = ArrayList<Item>()
        for (pin in ui.pins) {
            // Knocked-down pins fade as ui.sweep rises; at a sweep of 1 their alpha is 0 and
            // drawPin returns without drawing.
            items.add(Item(pin.z) { drawPin(camera, pin, if (pin.down) 1f - ui.sweep else 1f) })
        }

        val ball = ui.ball
        // A ball from the game state takes precedence; the local aim position is only used when
        // there is none.
        val aim: Offset? = if (ball == null) {
            if (ui.phase == BowlingPhase.Aiming &&
                ui.turn == 0 &&
                (dragging || released != null)
            ) {
                // While the finger is down the live position is shown; after lift-off the stored
                // release point is shown.
                if (dragging) held else released
            } else if (ui.phase == BowlingPhase.Aiming) {
                // Idle ball waiting at the throw point.
                Offset(0f, 0f)
            } else {
                null
            }
        } else {
            null
        }
        // A game-state ball keeps its own spin and lift; an aimed or idle ball is drawn unspun and
        // raised 0.12.
        if (ball != null) {
            items.add(Item(ball.z) { drawBall(camera, ball.x, ball.z, ball.spin, ball.lift) })
        } else if (aim != null) {
            items.add(Item(aim.y) { drawBall(camera, aim.x, aim.y, 0f, lift = 0.12f) })
        }
        // Sorting by descending z paints the farthest items first, so nearer pins and the ball
        // cover those behind them.
        for (item in items.sortedByDescending { it.z }) item.draw()
    }
}

// ── projected → DrawScope helpers ────────────────────────────────────

private fun DrawScope.poly(
    camera: LaneCamera,
    pts: List<Pair<Float, Float>>,
    color: Color,
    alpha: Float = 1f,
) {
    // Every point is projected at floor height (y = 0), so this fills flat shapes lying on the
    // lane.
    val path = Path()
    pts.forEachIndexed { i, (x, z) ->
        val p = camera.project(x, 0f, z)
        if (i == 0) path.moveTo(p.x, p.y) else path.lineTo(p.x, p.y)
    }
    path.close()
    // The path is closed and filled; the winding order of pts does not matter for a convex quad or
    // triangle.
    drawPath(path, color, alpha)
}

private fun DrawScope.floorLine(
    camera: LaneCamera,
    ax: Float,
    az: Float,
    bx: Float,
    bz: Float,
    color: Color,
    widthM: Float,
    alpha: Float = 1f,
) {
    val a = camera.project(ax, 0f, az)
    val b = camera.project(bx, 0f, bz)
    // The width is given in lane units and scaled by the mean projection scale of both ends, with
    // a floor of 1 px. For example, 0.03 with scales 200 and 100 gives 4.5 px.
    val w = max(1f, widthM * (a.scale + b.scale) / 2f)
    drawLine(
        color = color,
        start = a.offset,
        end = b.offset,
        strokeWidth = w,
        alpha = alpha,
    )
}

/**
 * Same as poly but with full 3D points; a non-null brush is used instead of the color.
 */
private fun DrawScope.wallPoly(
    camera: LaneCamera,
    pts: List<Triple<Float, Float, Float>>,
    brush: Brush? = null,
    color: Color = Color.Black,
    alpha: Float = 1f,
) {
    val path = Path()
    pts.forEachIndexed { i, (x, y, z) ->
        val p = camera.project(x, y, z)
        if (i == 0) path.moveTo(p.x, p.y) else path.lineTo(p.x, p.y)
    }
    path.close()
    if (brush != null) drawPath(path, brush, alpha)
    else drawPath(path, color, alpha)
}

private fun DrawScope.glowDot(
    camera: LaneCamera,
    x: Float,
    y: Float,
    z: Float,
    color: Color,
    sizeM: Float,
) {
    val p = camera.project(x, y, z)
    // sizeM is in lane units; the radius follows the projected scale, so glows shrink with
    // distance.
    val r = sizeM * p.scale
    drawCircle(
        Brush.radialGradient(
            listOf(color.copy(alpha = 0.9f), color.copy(alpha = 0f)),
            center = p.offset,
            radius = r,
        ),
        radius = r,
        center = p.offset,
    )
    // A small white core at 14% of the glow radius sits on top of the gradient.
    drawCircle(
        Color.White,
        radius = r * 0.14f,
        center = p.offset,
        alpha = 0.9f,
    )
}

/** Bowling-pin icon: an outlined profile with two red neck stripes. */
private fun DrawScope.pinIcon(
    base: Offset,
    h: Float,
) {
    // Converts the pixel height into a pixels-per-lane-unit factor, so the profile radii come out
    // in pixels.
    val scale = h / PIN_HEIGHT
    fun at(t: Float) = Offset(base.x, base.y - h * t)
    // All outline segments are drawn first, then the fills, so no fill segment is covered by a
    // later outline.
    for (pass in 0 until 2) {
        for (i in 1..12) {
            val t1 = (i - 1) / 12f
            val t2 = i / 12f
            // The sum of two radii is the mean diameter over the segment, used directly as the
            // stroke width.
            val w = (profileRadius(t1) + profileRadius(t2)) * scale
            // Segments whose upper end falls in these height bands are painted red instead of
            // off-white.
            val red = t2 in 0.60f..0.66f || t2 in 0.70f..0.76f
            if (pass == 0) {
                // The outline is 3 px wider than the fill, so a 1.5 px rim shows on each side.
                drawLine(
                    Color(0xFF6A1B3A),
                    at(t1),
                    at(t2),
                    strokeWidth = w + 3f,
                    cap = StrokeCap.Round,
                )
            } else {
                drawLine(
                    if (red) Color(0xFFD32F2F) else Color(0xFFF5F5FA),
                    at(t1),
                    at(t2),
                    strokeWidth = w,
                    cap = StrokeCap.Round,
                )
            }
        }
    }
}

// ── environment (backdrop + scoreboard) ──────────────────────────────

private fun DrawScope.drawEnvironment(
    camera: LaneCamera,
) {
    // The environment spans the same near and far z as the lane floor.
    val Z0 = LANE_NEAR_Z
    val Z1 = 10.4f

    // backdrop gradient
    drawRect(
        Brush.verticalGradient(
            listOf(
                Color(0xFF1A0610),
                Color(0xFF3A0F26),
                Color(0xFF1A0A24),
            ),
        ),
    )
    // faint diagonal lattice
    run {
        // Lines are spaced a fifth of the width apart and slope 0.9 across the screen. The loop
        // runs one extra spacing past the height so the last lines still cross the bottom edge.
        val spacing = size.width / 5f
        var y = 0f
        while (y < size.height + spacing) {
            drawLine(
                Gold,
                Offset(0f, y),
                Offset(size.width, size.width * 0.9f + y),
                strokeWidth = 1.2f,
                alpha = 0.05f,
            )
            drawLine(
                Gold,
                Offset(0f, size.width * 0.9f + y),
                Offset(size.width, y),
                strokeWidth = 1.2f,
                alpha = 0.05f,
            )
            y += spacing
        }
    }
    // neighbouring lanes on both sides, dimmed
    for (side in listOf(-1f, 1f)) {
        // Places dimmed lanes centred at x = ±2.7 and ±5.4.
        for (big in 1..2) {
            val x = big * side * 2.7f
            // gutter bed
            poly(
                camera,
                listOf(
                    x - 0.75f to Z0,
                    x + 0.75f to Z0,
                    x + 0.75f to Z1,
                    x - 0.75f to Z1,
                ),
                Color(0xFF1B1B26),
            )
            // boards
            poly(
                camera,
                listOf(
                    x - 0.53f to Z0,
                    x + 0.53f to Z0,
                    x + 0.53f to Z1,
                    x - 0.53f to Z1,
                ),
                Color(0xFFB98650),
            )
            // Draws the same board rectangle again in translucent black, darkening the
            // neighbouring lanes to 65% brightness.
            poly(
                camera,
                listOf(
                    x - 0.53f to Z0,
                    x + 0.53f to Z0,
                    x + 0.53f to Z1,
                    x - 0.53f to Z1,
                ),
                Color.Black,
                alpha = 0.35f,
            )
            // pit behind the pins
            poly(
                camera,
                listOf(
                    x - 0.75f - 0.6f to Z1,
                    x + 0.75f + 0.6f to Z1,
                    x + 0.75f + 0.6f to 12.4f,
                    x - 0.75f - 0.6f to 12.4f,
                ),
                Color(0xFF050207),
            )
            // neon trim
            floorLine(
                camera,
                x - 1.35f * side,
                Z0,
                x - 1.35f * side,
                Z1,
                if (big == 1) Cyan else Magenta,
                0.05f,
                alpha = 0.6f,
            )
        }
    }
    // back wall above the pin deck
    val horizonY = camera.project(0f, 0f, 12.4f).y
    // Projected screen y of a pin top at z = 9.78; the scoreboard is kept above this line.
    val leadingY = camera.project(0f, PIN_HEIGHT, 9.78f).y
    // Screen y of the floor at the far end of the lane; the back wall fills the screen from the
    // top down to here.
    val crowdBottom = camera.project(0f, 0f, Z1).y
    // This wall is drawn over the upper part of the neighbouring lanes, so only their floor below
    // crowdBottom stays visible.
    drawRect(
        Brush.verticalGradient(
            listOf(
                Color(0xFF14040C),
                Color(0xFF4A1230),
                Color(0xFF220A1E),
            ),
            startY = 0f,
            endY = crowdBottom,
        ),
        size = Size(size.width, crowdBottom),
    )
    run {
        // diamond lattice
        val tile = size.width / 6f
        // Starting one tile to the left and running one tile past the width covers the corners
        // with crossing diagonals.
        var y = -tile
        while (y < size.width + tile) {
            drawLine(
                Gold,
                Offset(y, 0f),
                Offset(y + tile, crowdBottom),
                strokeWidth = 1.5f,
                alpha = 0.07f,
            )
            drawLine(
                Gold,
                Offset(y + tile, 0f),
                Offset(y, crowdBottom),
                strokeWidth = 1.5f,
                alpha = 0.07f,
            )
            y += tile
        }
    }
    // row of lights across the top
    run {
        // Nine evenly spaced lights sit on a gold band at 8.5% of the screen height; each centre
        // is at (i + 0.5)/9 of the width.
        val archY = size.height * 0.085f
        drawLine(
            Gold.copy(alpha = 0.25f),
            Offset(0f, archY),
            Offset(size.width, archY),
            strokeWidth = size.width * 0.02f,
        )
        for (i in 0 until 9) {
            val px = size.width * (i + 0.5f) / 9f
            drawCircle(
                Brush.radialGradient(
                    listOf(
                        Gold.copy(alpha = 0.95f),
                        Gold.copy(alpha = 0f),
                    ),
                    center = Offset(px, archY),
                    radius = size.width * 0.05f,
                ),
                radius = size.width * 0.05f,
                center = Offset(px, archY),
            )
            drawCircle(
                Color.White,
                radius = size.width * 0.006f,
                center = Offset(px, archY),
                alpha = 0.95f,
            )
        }
    }
    // scoreboard with a row of pin icons, kept above the pin tops
    run {
        // Used as the board's top edge as well as the amount subtracted from the available space.
        val boardHeight = size.height * 0.125f
        val available = leadingY - size.height * 0.012f
        // Height equals the space left above the pin tops, but never less than 50 px. With a 2000
        // px tall screen (top 250) and a leadingY of 700, available is 676 and the height is 426.
        val boardHeightFinal = available
            .coerceAtLeast(50f + boardHeight) - boardHeight
        // The board is capped at 80% of the width or 4.6 times its height, whichever is smaller.
        val boardWidth = min(
            size.width * 0.80f,
            boardHeightFinal * 4.6f,
        )
        val boardCx = (size.width - boardWidth) / 2f
        // Four layers are drawn from the outside in: a faint magenta halo 14 px larger, a gold
        // frame, a dark inset 6 px in, and a magenta stroke 12 px in.
        drawRoundRect(
            Magenta.copy(alpha = 0.22f),
            Offset(boardCx - 14f, boardHeight - 14f),
            Size(boardWidth + 28f, boardHeightFinal + 28f),
            cornerRadius = CornerRadius(26f, 26f),
        )
        drawRoundRect(
            Gold,
            Offset(boardCx, boardHeight),
            Size(boardWidth, boardHeightFinal),
            cornerRadius = CornerRadius(18f, 18f),
        )
        drawRoundRect(
            Color(0xFF12040E),
            Offset(boardCx + 6f, boardHeight + 6f),
            Size(boardWidth - 12f, boardHeightFinal - 12f),
            cornerRadius = CornerRadius(14f, 14f),
        )
        drawRoundRect(
            Magenta,
            Offset(boardCx + 12f, boardHeight + 12f),
            Size(boardWidth - 24f, boardHeightFinal - 24f),
            cornerRadius = CornerRadius(10f, 10f),
            style = Stroke(width = 3f),
            alpha = 0.9f,
        )
        val cupSize = boardHeightFinal * 0.62f
        for (i in -3..3) {
            val px = size.width / 2f + i * (boardWidth / 8.6f)
            val py = boardHeight + boardHeightFinal * 0.82f
            pinIcon(Offset(px, py), cupSize * if (i == 0) 1.12f else 1.0f)
        }
    }
    // neon glows at the screen edges below the back wall
    for (side in listOf(0f, size.width)) {
        // The left edge fades from cyan to clear toward the centre; the right edge fades from
        // clear to magenta.
        val glow = if (side == 0f) {
            listOf(
                Cyan.copy(alpha = 0.35f),
                Cyan.copy(alpha = 0f),
            )
        } else {
            listOf(
                Magenta.copy(alpha = 0f),
                Magenta.copy(alpha = 0.35f),
            )
        }
        val w = size.width * 0.12f
        // Each strip is 12% of the width, placed against its own edge and running from the back
        // wall's bottom to the bottom of the screen.
        val gx = if (side == 0f) 0f else size.width - w
        drawRect(
            Brush.horizontalGradient(
                glow,
                startX = gx,
                endX = if (side == 0f) w else size.width,
            ),
            topLeft = Offset(gx, crowdBottom),
            size = Size(w, size.height - crowdBottom),
        )
    }
}

private fun DrawScope.drawLane(
    camera: LaneCamera,
) {
    // Cross-section from the centre outward: boards to 0.53, gutters to 0.75, kerbs to 1.35.
    val half = 1.35f
    val nearZ = LANE_NEAR_Z
    val pinZ = 10.4f

    // Everything after this paints over the backdrop, so the order of the calls below sets which
    // layer ends up on top.
    drawEnvironment(camera)

    // pit behind the pin deck
    poly(
        camera,
        listOf(
            -half to pinZ,
            half to pinZ,
            half to 12.4f,
            -half to 12.4f,
        ),
        Color(0xFF040207),
    )
    // warm glow over the pit
    val glowCenter = camera.project(0f, 0.2f, 10.2f)
    // The glow radius is 1.3 lane units at that depth, centred just above the pit.
    drawCircle(
        Brush.radialGradient(
            listOf(Color(0x66FFC857), Color(0x00FFC857)),
            center = glowCenter.offset,
            radius = glowCenter.scale * 1.3f,
        ),
        radius = glowCenter.scale * 1.3f,
        center = glowCenter.offset,
    )
    // outer kerbs
    poly(
        camera,
        listOf(
            -half to nearZ,
            -0.75f to nearZ,
            -0.75f to pinZ,
            -half to pinZ,
        ),
        Color(0xFF0E0B1C),
    )
    poly(
        camera,
        listOf(
            0.75f to nearZ,
            half to nearZ,
            half to pinZ,
            0.75f to pinZ,
        ),
        Color(0xFF0E0B1C),
    )
    // Cyan lines sit just outside each kerb's inner edge at ±0.77, with a width of 0.03 lane
    // units.
    floorLine(camera, -0.77f, nearZ, -0.77f, pinZ, Color(0xFF4FC3F7), 0.03f, 0.85f)
    floorLine(camera, 0.77f, nearZ, 0.77f, pinZ, Color(0xFF4FC3F7), 0.03f, 0.85f)
    // gutters
    poly(
        camera,
        listOf(
            -0.75f to nearZ,
            -0.53f to nearZ,
            -0.53f to pinZ,
            -0.75f to pinZ,
        ),
        Color(0xFF1B1B26),
    )
    poly(
        camera,
        listOf(
            0.53f to nearZ,
            0.75f to nearZ,
            0.75f to pinZ,
            0.53f to pinZ,
        ),
        Color(0xFF1B1B26),
    )
    // shadowed outer strip of each gutter
    poly(
        camera,
        listOf(
            -0.75f to nearZ,
            -0.68f to nearZ,
            -0.68f to pinZ,
            -0.75f to pinZ,
        ),
        Color(0xFF07070C),
    )
    poly(
        camera,
        listOf(
            0.68f to nearZ,
            0.75f to nearZ,
            0.75f to pinZ,
            0.68f to pinZ,
        ),
        Color(0xFF07070C),
    )
    // maple boards with thin dark seams
    val woodPlanks = listOf(
        Color(0xFFDDA766),
        Color(0xFFD29A58),
        Color(0xFFE3B070),
        Color(0xFFD7A05F),
    )
    run {
        // Splits the 1.06-wide lane into 21 boards about 0.05 wide.
        for (i in 0 until 21) {
            val x0 = -0.53f + i * 1.06f / 21f
            val x1 = -0.53f + 1.06f * (i + 1) / 21f
            // The index (i·7 + i/3) mod 4 gives tones 0, 3, 2, 2, 1 for i = 0 to 4, avoiding a
            // strict four-board repeat.
            val tone = woodPlanks[(i * 7 + i / 3) % woodPlanks.size]
            poly(camera, listOf(x0 to nearZ, x1 to nearZ, x1 to pinZ, x0 to pinZ), tone)
        }
        // Seams are drawn only at the 20 inner joints; the outer edges get heavier lines below.
        for (i in 1 until 21) {
            val x = -0.53f + i * 1.06f / 21f
            floorLine(camera, x, nearZ, x, pinZ, Color(0xFF6E4520), 0.004f, 0.3f)
        }
    }
    // varnish sheen down the middle
    poly(
        camera,
        listOf(
            -0.22f to nearZ,
            0.22f to nearZ,
            0.12f to pinZ,
            -0.12f to pinZ,
        ),
        Color.White,
        alpha = 0.10f,
    )
    // The narrower, fainter band on top of the wider one brightens the centre of the sheen.
    poly(
        camera,
        listOf(
            -0.07f to nearZ,
            0.07f to nearZ,
            0.04f to pinZ,
            -0.04f to pinZ,
        ),
        Color.White,
        alpha = 0.10f,
    )
    // darker boards along both edges
    poly(
        camera,
        listOf(
            -0.53f to nearZ,
            -0.53f + 0.13f to nearZ,
            -0.53f + 0.13f to pinZ,
            -0.53f to pinZ,
        ),
        Color.Black,
        alpha = 0.16f,
    )
    poly(
        camera,
        listOf(
            0.53f - 0.13f to nearZ,
            0.53f to nearZ,
            0.53f to pinZ,
            0.53f - 0.13f to pinZ,
        ),
        Color.Black,
        alpha = 0.16f,
    )
    // pin deck
    poly(
        camera,
        listOf(
            -0.53f to 8.5f,
            0.53f to 8.5f,
            0.53f to pinZ,
            -0.53f to pinZ,
        ),
        Color(0xFFF0C484),
        alpha = 0.45f,
    )
    // lane edges
    floorLine(camera, -0.53f, nearZ, -0.53f, pinZ, Color(0xFF5A3716), 0.02f, 0.8f)
    // Lane edges are drawn after the boards and deck so they stay visible over them.
    floorLine(camera, 0.53f, nearZ, 0.53f, pinZ, Color(0xFF5A3716), 0.02f, 0.8f)
    // foul line
    floorLine(camera, -0.53f, -0.25f, 0.53f, -0.25f, Color(0xFF3A2410), 0.03f, 0.8f)
    // seven target arrows in a shallow V
    for (k in -3..3) {
        // Arrows are 0.13 apart. The centre tip is at z = 4.9 and each step outward moves 0.12
        // nearer (the outer pair at 4.54), so the V opens toward the player.
        val ax = k * 0.13f
        val tipZ = 4.9f - abs(k) * 0.12f
        // The base is 0.42 nearer than the tip, so each triangle points down the lane.
        val baseZ = tipZ - 0.42f
        poly(
            camera,
            listOf(
                ax to tipZ,
                ax - 0.05f to baseZ,
                ax + 0.05f to baseZ,
            ),
            Color(0xFF8E2F1B),
            0.75f,
        )
    }
    // row of guide dots past the foul line
    for (k in -3..3) {
        // Dots share the arrows' x positions at z = 1.0; their radius scales with depth but is
        // never under 1.5 px.
        val p = camera.project(k * 0.13f, 0f, 1.0f)
        drawCircle(
            Color(0xFF8E2F1B),
            radius = max(1.5f, p.scale * 0.022f),
            center = p.offset,
            alpha = 0.7f,
        )
    }
}

// ── pin / ball drawing ───────────────────────────────────────────────

private fun DrawScope.drawPin(
    camera: LaneCamera,
    pin: PinDraw,
    alpha: Float,
) {
    // Lets fully swept pins skip all projection work.
    if (alpha <= 0f) return
    // The drawn base is offset 0.15 back along (ax, ay, az) from the pin's position.
    val baseX = pin.x - pin.ax * 0.15f
    val baseY = pin.y - pin.ay * 0.15f
    val baseZ = pin.z - pin.az * 0.15f

    // shadow at the footprint; fades as the pin rises
    val footprint = camera.project(pin.x, 0f, pin.z)
    // Heights up to 0.06 count as resting. At y = 0.26 the factor is 0.2, so shadow alpha falls
    // from 0.28 to 0.28 / 2.2 ≈ 0.13.
    val liftFactor = (pin.y - 0.06f).coerceAtLeast(0f)
    // Uses a 0.07 shadow half-width when ay is above 0.7, otherwise 0.16.
    val baseRadius = if (pin.ay > 0.7f) 0.07f else 0.16f
    drawOval(
        Color(0xFF000000),
        topLeft = Offset(
            footprint.x - footprint.scale * baseRadius,
            footprint.y - footprint.scale * 0.025f,
        ),
        size = Size(
            baseRadius * 2f * footprint.scale,
            footprint.scale * 0.05f,
        ),
        alpha = 0.28f * alpha / (liftFactor * 6f + 1f),
    )

    // Walks t × PIN_HEIGHT along (ax, ay, az) from the base. Height is clamped at 0 so no point is
    // drawn below the floor.
    fun at(t: Float): Pt {
        val h = t * PIN_HEIGHT
        return camera.project(
            baseX + pin.ax * h,
            max(0f, baseY + pin.ay * h),
            baseZ + pin.az * h,
        )
    }
    val segs = 14
    // Points and radii are computed once and reused by all three passes.
    val pts = ArrayList<Pt>(segs + 1)
    val radii = FloatArray(segs + 1)
    for (i in 0..segs) {
        val t = i / segs.toFloat()
        pts.add(at(t))
        radii[i] = profileRadius(t)
    }
    // passes: outline, body, highlight
    for (pass in 0..2) {
        for (i in 1..segs) {
            val a = pts[i - 1]
            val b = pts[i]
            val t = i / segs.toFloat()
            // Mean radius-sum times mean scale gives the segment's diameter in pixels, with a 1.5
            // px floor for distant pins.
            val w = max(1.5f, (radii[i] + radii[i - 1]) * (a.scale + b.scale) / 2f)
            // two red neck stripes
            val red = t in 0.60f..0.66f || t in 0.70f..0.76f
            when (pass) {
                // Outline pass: 2.5 px wider and grey, drawn first so the body covers all but its
                // rim.
                0 -> drawLine(
                    Color(0xFF8D8D98),
                    a.offset,
                    b.offset,
                    strokeWidth = w + 2.5f,
                    cap = StrokeCap.Round,
                    alpha = alpha,
                )
                // Red segments use butt caps so the round caps of the red stripes don't spill onto
                // the white segments.
                1 -> drawLine(
                    if (red) Color(0xFFC62828) else Color(0xFFE9E9F0),
                    a.offset,
                    b.offset,
                    strokeWidth = w,
                    cap = if (red) StrokeCap.Butt else StrokeCap.Round,
                    alpha = alpha,
                )
                // The highlight is shifted left by 22% of the width and skipped on stripes, so the
                // stripes stay solid red.
                2 -> if (!red) drawLine(
                    Color.White,
                    a.offset + Offset(-w * 0.22f, 0f),
                    b.offset + Offset(-w * 0.22f, 0f),
                    strokeWidth = w * 0.32f,
                    cap = StrokeCap.Round,
                    alpha = alpha * 0.9f,
                )
            }
        }
    }
}

private fun DrawScope.drawBall(
    camera: LaneCamera,
    x: Float,
    z: Float,
    spin: Float,
    lift: Float = 0f,
) {
    // Lift raises the ball above its resting height; rPx is the projected radius, so the sphere
    // shrinks with distance.
    val p = camera.project(x, lift + BALL_Y, z)
    val rPx = p.scale * BALL_Y
    // ground shadow — grows and fades as the ball lifts
    val shadow = camera.project(x, 0f, z)
    // An aimed ball with lift 0.12 gives spread 1.84: the outer shadow is 1.84 times larger and
    // its alpha drops from 0.16 to about 0.087.
    val spread = 7f * lift + 1f
    drawOval(
        Color(0xFF000000),
        topLeft = Offset(
            shadow.x - 1.15f * rPx * spread,
            shadow.y - 0.34f * rPx * spread,
        ),
        size = Size(2.3f * rPx * spread, 0.68f * rPx * spread),
        alpha = 0.16f / spread,
    )
    // darker contact core
    drawOval(
        Color(0xFF000000),
        topLeft = Offset(
            shadow.x - rPx * 0.85f,
            shadow.y - 0.2f * rPx,
        ),
        size = Size(1.7f * rPx, 0.4f * rPx),
        alpha = 0.38f / spread,
    )
    // body — glossy red sphere
    drawCircle(
        Brush.radialGradient(
            listOf(
                Color(0xFFFF8A80),
                Color(0xFFD32F2F),
                Color(0xFF5B0A0A),
            ),
            center = p.offset - Offset(rPx * 0.35f, 0.4f * rPx),
            radius = rPx * 1.5f,
        ),
        radius = rPx,
        center = p.offset,
    )
    // surface pattern rotates with spin around the x axis
    val cosA = cos(spin)
    val sinA = sin(spin)
    // Rotates each pattern point about the x axis by spin. ry is treated as the part facing the
    // viewer and rz becomes screen height, so points with ry ≤ 0.05 are hidden behind the ball.
    for ((sx, sy, sz) in SwirlPoints) {
        val ry = sy * cosA - sz * sinA
        val rz = sy * sinA + sz * cosA
        if (ry > 0.05f) {
            drawCircle(
                Color(0xFFFFB4A8),
                radius = 0.07f * rPx * (ry * 0.5f + 0.5f),
                center = p.offset + Offset(sx * rPx * 0.92f, -rz * rPx * 0.85f),
                alpha = ry * 0.35f,
            )
        }
    }
    // At spin 0, the two front holes (ry = 0.22) show high on the ball. The back pair (ry = -0.22)
    // is hidden, and the last back hole (ry = 0.08) shows low with a thin oval.
    for ((hx, hy, hz) in HoleOffsets) {
        val ry = hy * cosA - hz * sinA
        val rz = hy * sinA + hz * cosA
        if (ry > 0.05f) {
            val center = p.offset + Offset(hx * rPx, -rz * rPx * 0.85f)
            val holeR = 0.13f * rPx
            // holes foreshorten toward the rim
            drawOval(
                Color(0xFF2A0505),
                topLeft = center - Offset(holeR, holeR * ry),
                size = Size(holeR * 2f, ry * (holeR * 2f)),
                alpha = 0.9f,
            )
        }
    }
    // specular highlight
    drawCircle(
        Color.White,
        radius = rPx * 0.16f,
        center = p.offset - Offset(0.4f * rPx, 0.45f * rPx),
        alpha = 0.55f,
    )
    // rim outline
    drawCircle(
        Color(0x33000000),
        radius = rPx,
        center = p.offset,
        style = Stroke(width = max(1f, 0.06f * rPx)),
    )
}
