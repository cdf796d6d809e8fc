/*
 * Paints a grass texture behind the modified content: a vertical green gradient, 90 faint light or
 * dark blotches, thousands of short leaning blade strokes, then a darkening vignette. All layers
 * are drawn into an offscreen ImageBitmap through a CanvasDrawScope inside the cache block, so
 * onDrawBehind only blits that bitmap each frame. A fixed Random seed makes the same size always
 * produce the same pattern.
 */
package ir.braranix.app.features.game.presentation.screen.soccer

import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithCache
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Canvas
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.CanvasDrawScope
import kotlin.math.cos
import kotlin.math.hypot
import kotlin.math.sin
import kotlin.random.Random

/** Grass bed drawn once into a bitmap and cached. */
internal fun Modifier.grassBackdrop(): Modifier = drawWithCache {
    // coerceAtLeast(1) keeps the bitmap valid when the layout has zero width or height; sizes are
    // truncated to whole pixels.
    val snapshot = ImageBitmap(size.width.toInt().coerceAtLeast(1), size.height.toInt().coerceAtLeast(1))
    val canvas = Canvas(snapshot)
    val drawScope = CanvasDrawScope()
    drawScope.draw(this, layoutDirection, canvas, size) {
        drawRect(
            Brush.verticalGradient(
                listOf(Color(0xFF3F7A2A), Color(0xFF356E25), Color(0xFF3F7A2A))
            )
        )
        // A fixed seed makes every cache rebuild repeat the same pattern instead of a new random
        // one.
        val rnd = Random(11)
        val m = minOf(size.width, size.height)
        repeat(90) {
            val c = Offset(rnd.nextFloat() * size.width, rnd.nextFloat() * size.height)
            // Blotch radius is 10% to 32% of the shorter side; on 1000x600 that is 60 to 192.
            val r = m * (0.10f + rnd.nextFloat() * 0.22f)
            val hi = rnd.nextBoolean()
            drawCircle(
                brush = Brush.radialGradient(
                    listOf(Color(if (hi) 0xFF6FAE45 else 0xFF1F4F18).copy(alpha = 0.16f), Color.Transparent),
                    center = c, radius = r
                ),
                radius = r, center = c
            )
        }
        val greens = listOf(
            Color(0xFF8CC85A), Color(0xFF5E9C3A), Color(0xFF2F6A22),
            Color(0xFF1D4A16), Color(0xFFA7D977)
        )
        // One blade per 85 square pixels, clamped to 2000..45000; 1000x600 gives 7058.
        val blades = (size.width * size.height / 85f).toInt().coerceIn(2000, 45000)
        repeat(blades) {
            val bx = rnd.nextFloat() * size.width
            val by = rnd.nextFloat() * size.height
            val len = 5f + rnd.nextFloat() * 9f
            // Degrees to radians.
            val lean = (-90f + (rnd.nextFloat() - 0.5f) * 70f) * 0.017453292f
            val shade = greens[rnd.nextInt(greens.size)].copy(alpha = 0.28f + rnd.nextFloat() * 0.32f)
            drawLine(
                color = shade,
                start = Offset(bx, by),
                end = Offset(bx + cos(lean) * len, by + sin(lean) * len),
                strokeWidth = 1.1f + rnd.nextFloat() * 1.1f,
                cap = StrokeCap.Round
            )
        }
        // Radius is 0.6 of the diagonal, so even the corners, 0.5 of it from the centre, fall
        // inside the fade to 38% black.
        drawRect(
            brush = Brush.radialGradient(
                listOf(Color.Transparent, Color.Black.copy(alpha = 0.38f)),
                center = Offset(size.width / 2f, size.height / 2f),
                radius = hypot(size.width.toDouble(), size.height.toDouble()).toFloat() * 0.6f
            )
        )
    }
    // Each frame only copies the cached bitmap; the procedural drawing reruns only when the cache
    // is rebuilt.
    onDrawBehind { drawImage(snapshot) }
}
