package ir.braranix.app.features.game.presentation.screen.dotsandboxes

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
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ir.braranix.app.coreui.theme.AppColors
import ir.braranix.app.features.game.presentation.screen.razjangal.gameBackdrop
import ir.braranix.app.shared.engine.games.dotsandboxes.DotsAndBoxesLogic

private val BoardPaper = Color(0xFFF7F1E3)   // warm paper
private val DotColor = Color(0xFF3B3B3B)     // dark ink dots

/** The point of dot (r, c) given a square side length [s] (column from x, row from y). */
private fun boardDot(s: Float, r: Int, c: Int): Offset {
    // Seven cells per side, one per dot, each dot centered in its cell; s = 700 gives cell = 100,
    // dot (0, 0) at (50, 50) and dot (6, 6) at (650, 650).
    val cell = s / 7f
    val offset = cell / 2f
    return Offset(c * cell + offset, r * cell + offset)
}

@Composable
internal fun Board(
    edgeOwners: Map<String, String>,
    boxOwners: Map<Pair<Int, Int>, String>,
    selfId: String,
    lastEdge: String?,
    onTapEdge: (String) -> Unit,
    modifier: Modifier,
) {
    Canvas(
        modifier = modifier.pointerInput(edgeOwners) {
            detectTapGestures { tap ->
                val s = size.width.toFloat()
                val cell = s / 7f
                // Hit-test only the unclaimed edges, at their exact centers — so a tap
                // near a solid line is inert rather than "snapping" to the nearest edge.
                val nearest = DotsAndBoxesLogic.allEdges
                    .filter { it !in edgeOwners }
                    .map { e ->
                        val m = segment(s, e).let { (a, b) ->
                            Offset((a.x + b.x) / 2f, (a.y + b.y) / 2f)
                        }
                        e to (m - tap).getDistance()
                    }
                    .minByOrNull { it.second }
                // A tap counts only within half a cell of an open edge's midpoint; with cell = 100
                // that is 50 px.
                if (nearest != null && nearest.second < cell * 0.5f) onTapEdge(nearest.first)
            }
        }
    ) {
        val s = size.width
        val cell = s / 7f
        drawRoundRect(BoardPaper, size = size, cornerRadius = CornerRadius(16f, 16f))

        // Soft owner tint for captured boxes, behind the lines.
        boxOwners.forEach { (rc, owner) ->
            val origin = boardDot(s, rc.first, rc.second)
            // Box (r, c) has dot (r, c) as its top-left corner and spans one cell to dot (r + 1, c
            // + 1).
            drawRect(
                tint(selfId, owner).copy(alpha = 0.35f),
                topLeft = origin,
                size = Size(cell, cell)
            )
        }
        // Edges: pale stub when open (tappable), solid colored when owned; last placed bolder.
        DotsAndBoxesLogic.allEdges.forEach { e ->
            val (a, b) = segment(s, e)
            val owner = edgeOwners[e]
            if (owner == null) {
                drawLine(
                    HintLine,
                    a,
                    b,
                    strokeWidth = cell * 0.08f,
                    cap = StrokeCap.Round
                )
            } else {
                // The last placed edge is drawn at 0.17 of a cell instead of 0.12.
                val w = if (e == lastEdge) cell * 0.17f else cell * 0.12f
                drawLine(tint(selfId, owner), a, b, strokeWidth = w, cap = StrokeCap.Round)
            }
        }
        // Dots on top.
        for (r in 0..6) for (c in 0..6) drawCircle(
            DotColor,
            radius = cell * 0.09f,
            center = boardDot(s, r, c)
        )
    }
}

private fun segment(s: Float, e: String): Pair<Offset, Offset> {
    val (r, c) = DotsAndBoxesLogic.parse(e)
    // Edges starting with "h" run right to column c + 1; every other edge runs down to row r + 1.
    val horizontal = e.startsWith("h")
    val a = boardDot(s, r, c)
    val b = if (horizontal) boardDot(s, r, c + 1) else boardDot(s, r + 1, c)
    return a to b
}

internal val SelfColor = Color(0xFF3A7BD5)   // blue — you
internal val BotColor = Color(0xFFE5534B)    // red — bot
private val HintLine = Color(0x22000000)

/**
 * Any owner other than selfId, not only the bot, gets BotColor.
 */
private fun tint(selfId: String, owner: String): Color =
    if (owner == selfId) SelfColor else BotColor

// ---- connecting cover (full-screen status text, with an exit button on failure) ----
@Composable
internal fun ConnectingCover(
    failed: Boolean,
    onExit: () -> Unit
) {
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(gameBackdrop),
        contentAlignment = Alignment.Center
    ) {
        Column(
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = if (failed) "اتصال به بازی برقرار نشد" else "در حال آماده‌سازی بازی...",
                color = AppColors.Text,
                fontSize = 16.sp
            )
            if (failed) TextButton(onClick = onExit) {}
        }
    }
}
