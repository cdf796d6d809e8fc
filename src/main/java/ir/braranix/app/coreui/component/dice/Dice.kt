/*
 * Draws a single six-sided die, or a pair of dice, as a shaded rounded cube in perspective on a
 * Canvas, and plays a roll animation whenever the roll signal changes. Dice seeds a simulated
 * trajectory from the signal and the value, then runs an Animatable clock in milliseconds through
 * it. On each recomposition it samples the trajectory into a pose array, which poseMatrix turns
 * into a 3x3 rotation. faceLabels numbers the six CUBE_FACES so that the trajectory's topFace
 * carries the requested value, and drawDieCube renders the faces, culls panels turned away and
 * adds pips. DicePair lays out two dice with optional glow, alpha and taps, starting the second
 * one later and playing sound from the first only.
 */
package ir.braranix.app.coreui.component.dice

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.withTransform
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import ir.braranix.app.coreui.sound.rememberDiceRollSound
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.math.PI
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * Rounding radius of the cube's edges; with the inner box half-size 0.58 in drawDieCube, it puts
 * the flat face planes at 0.58 + 0.42 = 1.0.
 */
private const val DIE_CORNER_ROUNDING = 0.42f
/**
 * The roll sound starts this long after the roll, in a child coroutine, so the animation does not
 * wait for it.
 */
private const val SOUND_DELAY_MS = 200L

/**
 * Each Face holds an outward normal n, then the in-plane u and v axes. List order is the face
 * index used by faceLabels, cubeAxes and labels[index]. Index 0 has normal +z, which points at the
 * camera under the identity rotation, so a die at rest shows face 0.
 */
private val CUBE_FACES = listOf(
    Face(Triple(0f, 0f, 1f), Triple(1f, 0f, 0f), Triple(0f, 1f, 0f)),
    Face(Triple(0f, 0f, -1f), Triple(-1f, 0f, 0f), Triple(0f, 1f, 0f)),
    Face(Triple(1f, 0f, 0f), Triple(0f, 0f, -1f), Triple(0f, 1f, 0f)),
    Face(Triple(-1f, 0f, 0f), Triple(0f, 0f, 1f), Triple(0f, 1f, 0f)),
    Face(Triple(0f, -1f, 0f), Triple(1f, 0f, 0f), Triple(0f, 0f, 1f)),
    Face(Triple(0f, 1f, 0f), Triple(1f, 0f, 0f), Triple(0f, 0f, -1f)),
)

@Composable
fun Dice(
    value: Int,
    rollSignal: Int,
    modifier: Modifier = Modifier,
    size: Dp = 64.dp,
    startDelayMs: Int = 0,
    faceColor: Color = Color(0xFFFBF7EE),
    pipColor: Color = Color(0xFF26293B),
    playSound: Boolean = true,
) {
    // Null when sound is off, so the delayed invoke below does nothing.
    val playRollSound = if (playSound) rememberDiceRollSound() else null
    // Clock in milliseconds: it runs from 0 to durationMs over durationMs ms with linear easing,
    // so its value is the elapsed time passed to sample.
    val clock = remember { Animatable(0f) }
    val traj = remember { mutableStateOf<DiceTrajectory?>(null) }
    // Value the current trajectory was simulated for; the trajectory is shown only while this
    // still equals value.
    val trajValue = remember { mutableStateOf(value) }
    val rolling = remember { mutableStateOf(false) }

    // Keyed only on rollSignal, so a change of value alone starts no roll; signal 0 means no roll,
    // though startDelayMs is still waited first.
    LaunchedEffect(rollSignal) {
        if (startDelayMs > 0) delay(startDelayMs.toLong())
        if (rollSignal == 0) return@LaunchedEffect
        launch {
            delay(SOUND_DELAY_MS)
            playRollSound?.invoke()
        }
        // The seed mixes signal and value, e.g. signal 2 and value 5 give 2 * 31 + 5 = 67.
        val newTraj = simulateDiceRoll(rollSignal * 31 + value)
        // Resetting the clock before publishing the new trajectory makes the first frame sample it
        // at time 0 rather than at the previous roll's end.
        clock.snapTo(0f)
        traj.value = newTraj
        trajValue.value = value
        rolling.value = true
        // Suspends until the roll ends; coerceAtLeast(1) keeps the tween at least 1 ms long when
        // durationMs is zero.
        clock.animateTo(
            newTraj.durationMs,
            tween(
                durationMillis = newTraj.durationMs.toInt().coerceAtLeast(1),
                easing = LinearEasing,
            ),
        )
        // Once rolling is false, the pose below is sampled at durationMs, so the die holds its
        // landing orientation.
        rolling.value = false
    }

    // Null before the first roll, or once value no longer matches the trajectory, which drops the
    // die back to the resting pose.
    val active = traj.value?.takeIf { trajValue.value == value }
    // pose and rot are reused on every recomposition and overwritten in place. pose[0] and pose[1]
    // are the screen offset, pose[2] minus 1 is the lift, and the remaining entries go to
    // poseMatrix.
    val pose = remember { floatArrayOf(0f, 0f, 1f, 1f, 0f, 0f, 0f) }
    val rot = remember { FloatArray(9) }

    if (active != null) {
        active.sample(if (rolling.value) clock.value else active.durationMs, pose)
    } else {
        // Resting pose: centred, depth exactly 1 so no lift, and pose[3..6] reset to 1, 0, 0, 0
        // for poseMatrix.
        pose[0] = 0f; pose[1] = 0f; pose[2] = 1f; pose[3] = 1f; pose[4] = 0f; pose[5] = 0f; pose[6] = 0f
    }
    // rot is a row-major 3x3 matrix; drawDieCube reads m[0..2] as the x row, m[3..5] as y and
    // m[6..8] as z.
    poseMatrix(pose, rot)
    // At rest, face 0, the one facing the camera, receives value.
    val topFaceForLabels = if (active != null) active.topFace else 0
    val labels = faceLabels(value, topFaceForLabels)

    val vx = pose[0]; val vy = pose[1]
    // Lift above the table; a pose[2] below 1 counts as resting, so the die never shrinks below
    // its base size.
    val depth = (pose[2] - 1f).coerceAtLeast(0f)
    // Screen-plane angle of the die's local x axis, whose image is column 0 of rot (m[0], m[3]);
    // the shadow turns with it.
    val twistDeg = atan2(rot[3], rot[0]) * 180f / PI.toFloat()

    Box(modifier.size(size), contentAlignment = Alignment.TopStart) {
        Canvas(Modifier.size(size)) {
            // One unit of pose offset and of cube half-size equals 40% of the smaller side, so a
            // centred resting die spans about 80% of the canvas before perspective.
            val baseScale = this.size.minDimension * 0.4f
            val cx = this.size.width / 2f + vx * baseScale
            val cy = this.size.height / 2f + vy * baseScale
            val shadowSize = baseScale * 1.9f
            val lift = baseScale * depth
            // The shadow slides down and right as the die lifts; e.g. depth 1 with a baseScale of
            // 40 px moves it by 8.8 px and 13.6 px.
            val shadowCenter = Offset(cx, cy) + Offset(lift * 0.22f, lift * 0.34f)
            withTransform({
                rotate(twistDeg, shadowCenter)
            }) {
                // Alpha fades with height: 0.30 at rest, and 0.30 / 1.45 ≈ 0.21 at depth 1.
                drawRoundRect(
                    color = Color.Black.copy(alpha = 0.30f / (1f + depth * 0.45f)),
                    topLeft = shadowCenter - Offset(shadowSize / 2f, shadowSize / 2f),
                    size = Size(shadowSize, shadowSize),
                    cornerRadius = CornerRadius(shadowSize * 0.3f),
                )
            }
            // Drawn after the shadow so it sits on top; a lifted die grows by 7% per unit of
            // depth.
            drawDieCube(labels, rot, Offset(cx, cy), 1f + depth * 0.07f, faceColor, pipColor)
        }
    }
}

@Composable
fun DicePair(
    values: Pair<Int, Int>,
    rollSignal: Int,
    modifier: Modifier = Modifier,
    diceSize: Dp = 64.dp,
    spacing: Dp = 18.dp,
    firstAlpha: Float = 1f,
    secondAlpha: Float = 1f,
    firstGlow: Boolean = false,
    secondGlow: Boolean = false,
    onFirstClick: (() -> Unit)? = null,
    onSecondClick: (() -> Unit)? = null,
) {
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(spacing),
        verticalAlignment = Alignment.Top,
    ) {
        // The glow comes before graphicsLayer, so it is drawn outside the layer and firstAlpha
        // does not dim it.
        Dice(
            values.first,
            rollSignal,
            Modifier.diceGlow(firstGlow).graphicsLayer { alpha = firstAlpha }.tapIfNotNull(onFirstClick),
            size = diceSize,
        )
        // Same signal as the first die, but 70 ms later and silent, so a pair roll plays one
        // sound; its seed comes from its own value.
        Dice(
            values.second,
            rollSignal,
            Modifier.diceGlow(secondGlow).graphicsLayer { alpha = secondAlpha }.tapIfNotNull(onSecondClick),
            size = diceSize,
            startDelayMs = 70,
            playSound = false,
        )
    }
}

// Soft golden glow behind a die while [active] is set.
private fun Modifier.diceGlow(active: Boolean): Modifier = composed {
    // composed gives each die its own animation state; the glow fades in or out over 250 ms.
    val glow by animateFloatAsState(if (active) 1f else 0f, tween(250))
    drawBehind {
        // Skips drawing once the fade-out is practically finished.
        if (glow > 0.01f) {
            // A radius of 0.95 of the smaller side, measured from the centre, reaches past the
            // die's bounds; the gradient keeps full colour up to 55% of it and then fades to
            // transparent.
            val r = size.minDimension * 0.95f
            drawCircle(
                Brush.radialGradient(
                    0.55f to Color(0xFFFFC94D).copy(alpha = glow * 0.95f),
                    1.0f to Color.Transparent,
                    center = center,
                    radius = r,
                ),
                radius = r,
                center = center,
            )
        }
    }
}

/**
 * Keyed on the lambda, so passing a new instance restarts the gesture detector; null adds no
 * pointer handling.
 */
private fun Modifier.tapIfNotNull(onTap: (() -> Unit)?): Modifier =
    if (onTap == null) this else pointerInput(onTap) { detectTapGestures(onTap = { onTap() }) }

// Index pairs of opposite faces in CUBE_FACES.
private val cubeAxes = listOf(0 to 1, 2 to 3, 4 to 5)

/**
 * Numbers each face so that opposite faces sum to 7 and face top shows value, with the other two
 * axes taking the remaining numbers in order. For value 3 and top 0, remaining is [1, 2, 5, 6] and
 * the result is [3, 4, 1, 6, 2, 5].
 */
private fun faceLabels(value: Int, top: Int): List<Int> {
    val remaining = (1..6).filter { it !in setOf(value, 7 - value) }
    val out = IntArray(6)
    var i = 0
    for ((pos, neg) in cubeAxes) {
        if (top != pos && top != neg) {
            // Only two of the four remaining numbers are used; their complements fill the opposite
            // faces.
            out[pos] = remaining[i]; out[neg] = 7 - remaining[i]; i++
        } else {
            out[top] = value; out[if (top == pos) neg else pos] = 7 - value
        }
    }
    return out.toList()
}

/** Renders the rounded cube as a grid of flat-shaded quads per face (ambient + diffuse
 *  key light + a white gloss), with polygon pips on the faces turned toward the camera. */
private fun DrawScope.drawDieCube(
    labels: List<Int>,
    m: FloatArray,
    mid: Offset,
    scale: Float,
    faceColor: Color,
    pipColor: Color,
) {
    // Cube radius in pixels, already including the lift scale passed in.
    val r = size.minDimension * 0.4f * scale
    // Camera distance of seven radii: project scales a point by camD / (camD - z * r), e.g. 7/6 ≈
    // 1.17 at z = 1 and 7/8 at z = -1.
    val camD = 7f * r
    val n = 10 // grid lines per axis -> (n - 1) x (n - 1) quads per face
    // Key light direction in world space; stays fixed while the die tumbles.
    val kx = -0.4f
    val ky = -0.5f
    val kz = 0.77f
    // Brightness runs from 62% of faceColor for panels getting no key light up to full faceColor
    // for panels facing it.
    val ambient = 0.62f
    val diffuseK = 0.38f
    val gloss = 0.28f // how much the brightest panels lift toward white

    // Grid line positions across a face, denser towards the rounded edges.
    val pts = floatArrayOf(-1f, -0.895f, -0.79f, -0.685f, -0.58000004f, 0.58000004f, 0.685f, 0.79f, 0.895f, 1f)

    // Multiplies a local vector by the row-major matrix m, giving world coordinates.
    fun rot(t: Triple<Float, Float, Float>): Triple<Float, Float, Float> = Triple(
        m[0] * t.first + m[1] * t.second + m[2] * t.third,
        m[3] * t.first + m[4] * t.second + m[5] * t.third,
        m[6] * t.first + m[7] * t.second + m[8] * t.third,
    )

    fun project(p: Triple<Float, Float, Float>): Offset {
        // Positive z points toward the viewer, so nearer points are drawn larger.
        val k = camD / (camD - p.third * r)
        return Offset(mid.x + p.first * r * k, mid.y + p.second * r * k)
    }

    // A grid vertex with its outward normal, both in world space.
    class Vtx(val pos: Triple<Float, Float, Float>, val normal: Triple<Float, Float, Float>)

    // Inner box half-size, matching the flat span of pts; adding the rounding radius reaches
    // exactly 1 at the face planes.
    val h = 0.58000004f
    val rounding = DIE_CORNER_ROUNDING

    // Point (su, sv) on the face plane, pulled onto the rounded cube: clamped to the inner
    // box of half-size h and pushed out by the rounding radius along the offset direction.
    fun vertex(face: Face, su: Float, sv: Float): Vtx {
        val px = face.n.first + face.u.first * su + face.v.first * sv
        val py = face.n.second + face.u.second * su + face.v.second * sv
        val pz = face.n.third + face.u.third * su + face.v.third * sv
        // E.g. face 0 at su = 1, sv = 0: p = (1, 0, 1) clamps to (0.58, 0, 0.58), and the offset
        // (0.42, 0, 0.42) normalises to about (0.707, 0, 0.707). The point lands near (0.877, 0,
        // 0.877) on the rounded edge, while the face centre stays at (0, 0, 1).
        val bx = px.coerceIn(-h, h); val by = py.coerceIn(-h, h); val bz = pz.coerceIn(-h, h)
        val ox = px - bx; val oy = py - by; val oz = pz - bz
        // Each grid point has one coordinate at ±1, so the offset is at least 0.42; the floor only
        // guards the division.
        val len = sqrt(ox * ox + oy * oy + oz * oz).coerceAtLeast(1e-4f)
        val lx = ox / len; val ly = oy / len; val lz = oz / len
        val local = Triple(bx + lx * rounding, by + ly * rounding, bz + lz * rounding)
        // The normal is the offset direction, which is the surface normal on both the flat part
        // and the rounded edges.
        return Vtx(rot(local), rot(Triple(lx, ly, lz)))
    }

    // Faces are drawn in list order with no depth sort; skipping panels turned away keeps hidden
    // panels from painting over visible ones on this convex shape.
    CUBE_FACES.forEachIndexed { index, face ->
        val nOut = rot(face.n)
        // Uses the flat face normal, so pips appear only when the face as a whole leans toward the
        // camera.
        val front = nOut.third > 0.001f

        val grid = Array(n) { i -> Array(n) { j -> vertex(face, pts[i], pts[j]) } }
        for (i in 0 until n - 1) for (j in 0 until n - 1) {
            val verts = listOf(grid[i][j], grid[i + 1][j], grid[i + 1][j + 1], grid[i][j + 1])
            // The panel normal is the average of its four vertex normals; it is normalised only
            // for the light term below.
            val nx = verts.sumOf { it.normal.first.toDouble() }.toFloat() / 4f
            val ny = verts.sumOf { it.normal.second.toDouble() }.toFloat() / 4f
            val nz = verts.sumOf { it.normal.third.toDouble() }.toFloat() / 4f
            // Skip panels turned away from the camera.
            if (nz <= 0.02f) continue
            val nl = sqrt(nx * nx + ny * ny + nz * nz).coerceAtLeast(1e-4f)
            // Lambert term against the fixed key light; panels facing away from the light get 0
            // and keep the 62% ambient level.
            val ndotl = ((nx * kx + ny * ky + nz * kz) / nl).coerceIn(0f, 1f)
            var c = lerp(Color.Black, faceColor, ambient + diffuseK * ndotl)
            // The fourth power keeps gloss to the panels facing the light most: ndotl 1 adds 28%
            // white, while ndotl 0.5 adds only about 1.75%.
            val spec = ndotl * ndotl * ndotl * ndotl
            c = lerp(c, Color.White, gloss * spec)
            val proj = verts.map { project(it.pos) }
            val path = Path().apply {
                moveTo(proj[0].x, proj[0].y)
                for (p in 1 until 4) lineTo(proj[p].x, proj[p].y)
                close()
            }
            drawPath(path, c)
            // Stroking with the same colour covers the hairline seams that anti-aliasing leaves
            // between neighbouring panels.
            drawPath(path, c, style = Stroke(width = 0.8f))
        }

        // Pips, only on faces turned toward the camera.
        if (front) {
            val u = rot(face.u)
            val v = rot(face.v)
            val pipR = 0.17f
            pipPositions(labels[index]).forEach { (px, py) ->
                val ux = (px - 0.5f) * 2f * 0.62f
                val uy = (py - 0.5f) * 2f * 0.62f
                // Each pip is a 14-sided polygon built in 3D on the face plane at distance 1, so
                // it foreshortens along with the face.
                val circle = (0 until 14).map { i ->
                    val ang = i * 2f * PI.toFloat() / 14f
                    val cx = ux + pipR * cos(ang)
                    val cy = uy + pipR * sin(ang)
                    val world = Triple(
                        nOut.first * 1f + u.first * cx + v.first * cy,
                        nOut.second * 1f + u.second * cx + v.second * cy,
                        nOut.third * 1f + u.third * cx + v.third * cy,
                    )
                    project(world)
                }
                val path = Path().apply {
                    moveTo(circle[0].x, circle[0].y)
                    for (c in circle.drop(1)) lineTo(c.x, c.y)
                    close()
                }
                // Drawn after that face's panels, so the face does not cover its own pips.
                drawPath(path, pipColor)
            }
        }
    }
}

/** Pip centres in face-local coordinates (0..1) for a face value. */
private fun pipPositions(value: Int): List<Pair<Float, Float>> {
    // a, b and c are the quarter, half and three-quarter positions; values outside 1 to 6 fall
    // back to a single centre pip.
    val a = 0.25f; val c = 0.75f; val b = 0.5f
    return when (value) {
        1 -> listOf(b to b)
        2 -> listOf(a to a, c to c)
        3 -> listOf(a to a, b to b, c to c)
        4 -> listOf(a to a, c to a, a to c, c to c)
        5 -> listOf(a to a, c to a, b to b, a to c, c to c)
        6 -> listOf(a to a, c to a, a to b, c to b, a to c, c to c)
        else -> listOf(b to b)
    }
}
