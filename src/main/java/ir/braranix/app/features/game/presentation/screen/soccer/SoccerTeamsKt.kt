@file:JvmName("SoccerTeamsKt")

package ir.braranix.app.features.game.presentation.screen.soccer

import androidx.compose.runtime.Composable
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.translate
import androidx.compose.ui.graphics.painter.Painter
import org.jetbrains.compose.resources.painterResource

/** One [Painter] per team id, countries and clubs alike. */
@Composable
fun rememberFlagPainters(): Map<String, Painter> {
    // Each painter comes from the team's own drawable, keyed by the team id.
    return SoccerTeams.everyone.associate { it.id to painterResource(it.flag) }
}

/**
 * Draw [painter] into [rect], scaled to fit the rectangle's **height** while preserving the
 * flag's own aspect ratio (so it's never squished), centred horizontally. `null` ⇒ no-op.
 */
fun DrawScope.drawFlag(painter: Painter?, rect: Rect) {
    painter ?: return
    // Width-to-height ratio; 1.5 when the painter has no usable intrinsic size.
    val aspect = painter.intrinsicSize.let { size ->
        if (size.height > 0f && size.width.isFinite()) size.width / size.height else 1.5f
    }
    val height = rect.bottom - rect.top
    val width = height * aspect
    // Centres horizontally. Example: rect 100 wide and 40 high, aspect 1.5, gives width 60 and
    // left = rect.left + 20. A flag wider than rect extends past both sides equally.
    val left = rect.left - (width - (rect.right - rect.left)) / 2f
    val top = rect.top
    // Painters draw from the origin, so the origin is shifted to the flag's top-left corner.
    translate(left, top) { with(painter) { draw(Size(width, height)) } }
}
