package ir.braranix.app.features.game.presentation.screen.soccer

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.withTransform
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.math.PI
import kotlin.math.sin
import kotlin.random.Random

/**
 * Full-screen goal celebration: a confetti rain (drawn as colored
 * rectangles tumbling from the top — no bitmap assets needed) under a
 * punchy "GOAL!" title with the scorer's line.
 *
 * Total life is [GOAL_CELEBRATION_MS]; the caller owns hiding it.
 * Particles are seeded from the start time, so they stay the same
 * across recompositions.
 */
const val GOAL_CELEBRATION_MS = 3000L

@Composable
fun GoalCelebration(
    startedAt: Long,
    clock: Long,
    scorerLine: String,
    accent: Color,
    modifier: Modifier = Modifier,
) {
    // Elapsed time in ms. It is clamped to zero so a clock behind startedAt shows the first frame.
    // The fade-out runs from 2550 to 3000, matching GOAL_CELEBRATION_MS; at 2775 fadeOut is 0.5.
    val elapsed = (clock - startedAt).coerceAtLeast(0L).toFloat()
    // Keyed only on startedAt, so a new accent is picked up only when a new celebration starts.
    // Seeding Random with startedAt gives the same 120 particles on every recomposition.
    val particles = remember(startedAt) {
        val rnd = Random(startedAt)
        val palette = listOf(
            Color(0xFFFFD54F), Color(0xFFFF5252), Color(0xFF40C4FF),
            Color(0xFF69F0AE), Color(0xFFFFFFFF), Color(0xFFE040FB), accent,
        )
        List(120) {
            Confetto(
                x = rnd.nextFloat(),           // 0..1 across the width
                delay = rnd.nextFloat() * 700f,
                speed = 0.35f + rnd.nextFloat() * 0.45f,
                sway = 0.02f + rnd.nextFloat() * 0.05f,
                phase = rnd.nextFloat() * 6.28f,
                spin = (rnd.nextFloat() - 0.5f) * 720f,
                size = 7f + rnd.nextFloat() * 9f,
                color = palette[rnd.nextInt(palette.size)],
            )
        }
    }

    // Overall fade-out over the last 450ms.
    val fadeOut = (1f - (elapsed - 2550f) / 450f).coerceIn(0f, 1f)

    Box(modifier = modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        // ---- Goal strike: flash + a lofted comet + confetti
        // (all drawn, no assets) ----------------------------------------
        Canvas(modifier = Modifier.fillMaxSize()) {
            // White flash burst at kick moment, gone after ~260ms.
            val flash = (1f - elapsed / 260f).coerceIn(0f, 1f)
            if (flash > 0f) drawRect(Color.White.copy(alpha = flash * 0.55f))

            // Backdrop wash that fades in over 300ms so the title and the
            // shot read over the scene behind.
            val wash = (elapsed / 300f).coerceIn(0f, 1f)
            // The wash is also scaled by fadeOut, so it clears with everything else.
            drawRect(Color.Black.copy(alpha = wash * (0.28f * fadeOut)))

            // The strike: the ball flies from left of the screen to past
            // its right edge on a shallow arc around mid-height, over the
            // first 1050ms.
            val t = (elapsed / 1050f).coerceIn(0f, 1f)
            val spinProgress = 1f - (1f - t) * (1f - t)
            fun ringOffset(p: Float): Offset {
                val e = 1f - (1f - p) * (1f - p)                       // ease-out shot
                // As e goes 0→1, x runs from −0.2·width to 1.2·width, so the ball enters and
                // leaves off-screen.
                val x = -0.2f * size.width + e * size.width * 1.4f
                // Ride the arc: rises towards the middle of the flight and
                // comes back down at the end.
                val lift = sin(p * PI.toFloat()) * size.height * 0.1f
                // Lift peaks at p=0.5, placing the ball 10% of the height above mid-screen.
                val y = 0.5f * size.height - lift
                return Offset(x, y)
            }
            // The ball and trail are drawn only during the first 1050 ms.
            if (t < 1f) {
                val ball = size.width * 0.075f
                // Comet trail: fading, shrinking spheres along the path.
                for (k in 26 downTo 1) {
                    // Each trail sample lags 0.011 of the flight behind the next, so the oldest
                    // (k=26) is 0.286 behind. Samples before launch are skipped, so the trail
                    // grows in over the first ~300 ms.
                    val p = t - k * 0.011f
                    if (p < 0f) continue
                    val o = ringOffset(p)
                    // The oldest sample is fully transparent and at 25% of ball size; the newest
                    // is about 0.72 alpha.
                    val a = (1f - k / 26f) * 0.75f
                    drawCircle(
                        lerpColor(Color(0xFFFFEB3B), Color(0xFFFF3D00), k / 26f)
                            .copy(alpha = a),
                        radius = ball * (1f - k / 26f * 0.75f),
                        center = o,
                    )
                }
                val c = ringOffset(t)
                drawCircle(Color(0xFFFFB300).copy(alpha = 0.55f), radius = ball * 1.35f, center = c)
                drawCircle(Color.White, radius = ball, center = c)
                // A little pentagon patch so it actually reads as a ball.
                val patch = Path()
                for (i in 0 until 5) {
                    // The −90° start puts the first vertex straight up, and the 72° steps close
                    // the pentagon.
                    val ang = (i * 72.0 - 90.0) * PI / 180.0
                    val px = c.x + (kotlin.math.cos(ang) * ball * 0.42f).toFloat()
                    val py = c.y + (kotlin.math.sin(ang) * ball * 0.42f).toFloat()
                    if (i == 0) patch.moveTo(px, py) else patch.lineTo(px, py)
                }
                patch.close()
                // Spin the patch so the ball rolls in flight.
                withTransform({ rotate(degrees = spinProgress * 540f, pivot = c) }) {
                    drawPath(patch, Color(0xFF222222))
                }
                drawCircle(Color.Black.copy(alpha = 0.4f), radius = ball, center = c,
                    style = Stroke(width = ball * 0.1f))
            }

            // Confetti tumbles down.
            for (p in particles) {
                val fade = fadeOut
                val t2 = (elapsed - p.delay).coerceAtLeast(0f)
                if (elapsed < p.delay) continue
                // Drops start 5% above the top and fall speed×1.15 screen heights per second. At
                // speed 0.5 that is 0.575 heights/s, so crossing 1.1 heights takes about 1.9 s.
                // Slow drops with long delays are still falling at 3000 ms; fadeOut hides them.
                val y = -size.height * 0.05f + (t2 / 1000f) * p.speed * size.height * 1.15f
                // Once a drop is past the bottom margin it is never drawn again.
                if (y > size.height * 1.05f) continue
                val x = size.width * p.x +
                    sin(t2 / 380f + p.phase) * size.width * p.sway
                val rot = p.spin * t2 / 1000f
                withTransform({ rotate(degrees = rot, pivot = Offset(x, y)) }) {
                    drawRect(
                        color = p.color.copy(alpha = fade),
                        topLeft = Offset(x - p.size / 2f, y - p.size * 0.3f),
                        size = Size(p.size, p.size * 0.6f),
                    )
                }
            }
        }

        // ---- Title ------------------------------------------------------
        val titleIn = ((elapsed - 220f) / 520f).coerceIn(0f, 1f)
        if (titleIn > 0f) {
            // easeOutBack goes past 1 before settling, so the title swells then shrinks back. It
            // appears at 220 ms and is at full size by 740 ms.
            val scale = easeOutBack(titleIn)
            Column(
                modifier = Modifier
                    .align(Alignment.Center)
                    .graphicsLayer {
                        scaleX = scale
                        scaleY = scale
                        // The title tilts −7° with a ±1.6° wobble.
                        rotationZ = -7f + sin(elapsed / 140f) * 1.6f
                        alpha = fadeOut
                    },
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text(
                    text = "GOAL!",
                    color = Color.White,
                    fontSize = 76.sp,
                    fontWeight = FontWeight.Black,
                    textAlign = TextAlign.Center,
                    style = TextStyle(
                        shadow = Shadow(
                            color = Color(0xFFD50000),
                            offset = Offset(7f, 8f),
                            blurRadius = 0f,
                        ),
                    ),
                )
                Text(
                    text = scorerLine,
                    color = Color(0xFFFFE082),
                    fontSize = 22.sp,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center,
                    modifier = Modifier.padding(top = 4.dp),
                    style = TextStyle(
                        shadow = Shadow(
                            color = Color.Black,
                            offset = Offset(2f, 3f),
                            blurRadius = 4f,
                        ),
                    ),
                )
            }
        }
    }
}

/** Fast overshoot so the title pops in like a broadcast graphic. */
private fun easeOutBack(t: Float): Float {
    val c1 = 1.70158f
    val c3 = c1 + 1f
    // At t=0 this gives 0 and at t=1 exactly 1; the peak is about 1.1.
    val x = t.coerceIn(0f, 1f) - 1f
    return 1f + c3 * x * x * x + c1 * x * x
}
