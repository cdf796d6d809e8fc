package ir.braranix.app.features.game.presentation.screen.othello

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ir.braranix.app.coreui.theme.AppColors
import ir.braranix.app.features.game.presentation.screen.razjangal.gameBackdrop

private val BoardGreen = Color(0xFF1E7A3C)
private val GridLine = Color(0xFF0F4D25)
private val DiscBlack = Color(0xFF181818)
internal val DiscWhite = Color(0xFFF7F4EC)
internal val SeatBlack = Color(0xFF3A3A3A)
private val SCREEN_PADDING = 16.dp

@Composable
private fun Board(
    owners: Map<Pair<Int, Int>, String>,
    selfId: String,
    hints: Set<Pair<Int, Int>>,
    lastMove: Pair<Int, Int>?,
    onTap: (r: Int, c: Int) -> Unit,
    modifier: Modifier,
) {
    // با rememberUpdatedState همیشه نسخهٔ تازهٔ لاندا خوانده می‌شود.
    val currentOnTap by rememberUpdatedState(onTap)
    // Every composition builds all GRID×GRID cells in the same order, so the number and order of
    // animateColorAsState calls never change and each cell keeps its own animation.
    val cells = (0 until GRID).flatMap { r -> (0 until GRID).map { c -> r to c } }
    val fades = cells.associateWith { cell ->
        val owner = owners[cell]
        animateColorAsState(
            targetValue = when (owner) {
                null -> Color.Transparent
                // The player's own discs are always drawn black and every other owner white,
                // whichever seat the player holds.
                selfId -> DiscBlack
                else -> DiscWhite
            },
            animationSpec = tween(350),
        ).value
    }
    Canvas(
        modifier = modifier.pointerInput(Unit) {
            detectTapGestures { p ->
                val step = size.width / GRID.toFloat()
                val c = (p.x / step).toInt()
                val r = (p.y / step).toInt()
                // A tap exactly on the right or bottom edge gives an index of GRID, so this range
                // check is needed.
                if (r in 0 until GRID && c in 0 until GRID) currentOnTap(r, c)
            }
        },
    ) {
        val step = size.width / GRID.toFloat()
        drawRoundRect(color = BoardGreen, size = size, cornerRadius = CornerRadius(12f))
        // The inclusive range draws GRID + 1 lines so the outer border is closed; with GRID = 8
        // that is 9 lines each way.
        for (i in 0..GRID) {
            val o = i * step
            drawLine(GridLine, Offset(o, 0f), Offset(o, size.height), strokeWidth = 2f)
            drawLine(GridLine, Offset(0f, o), Offset(size.width, o), strokeWidth = 2f)
        }
        for (r in 0 until GRID) {
            for (c in 0 until GRID) {
                val center = Offset((c + 0.5f) * step, (r + 0.5f) * step)
                val fade = fades.getValue(r to c)
                // A cell that is turning empty is still drawn until its colour reaches
                // Transparent.
                if (fade != Color.Transparent) {
                    // سایهٔ نرم زیر مهره حجم می‌دهد
                    drawCircle(
                        Color(0x55000000),
                        step * 0.4f,
                        center + Offset(0f, step * 0.03f),
                    )
                    drawCircle(fade, step * 0.4f, center)
                }
                if ((r to c) in hints) {
                    drawCircle(Color(0x66FFFFFF), step * 0.10f, center)
                }
                if (lastMove == (r to c)) {
                    drawRoundRect(
                        color = Color(0xFFFFC107),
                        topLeft = Offset(c * step + 3f, r * step + 3f),
                        size = Size(step - 6f, step - 6f),
                        cornerRadius = CornerRadius(6f),
                        style = Stroke(width = 4f),
                    )
                }
            }
        }
    }
}

@Composable
private fun ConnectingCover(failed: Boolean, onExit: () -> Unit) {
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(gameBackdrop),
        contentAlignment = Alignment.Center,
    ) {
        Column(
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(
                if (failed) "اتصال به بازی برقرار نشد" else "در حال آماده\u200cسازی بازی...",
                color = AppColors.text,
                fontSize = 16.sp,
            )
            // The exit button appears only after a failure, so there is no way out while
            // connecting.
            if (failed) {
                TextButton(onClick = onExit) { Text("خروج", color = AppColors.gold) }
            }
        }
    }
}
