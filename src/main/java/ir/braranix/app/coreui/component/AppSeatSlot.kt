/*
 * Draws one seat of a player grid: AppSeatSlot picks a private renderer by the sealed-style
 * SeatSlotState, either a dashed empty outline with a fixed placeholder text, or a filled card
 * with avatar and label. Both renderers fill the width and use a 96dp height, so swapping states
 * doesn't change the slot's size. The filled card's border, badge, label and text colour come from
 * the isSelf, isOwner and isDisconnected flags.
 */
package ir.braranix.app.coreui.component

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.dp
import ir.braranix.app.coreui.theme.AppColors

/* ─── Seat slots ──────────────────────────────── */

/** Renders either an empty seat (dashed outline) or a filled seat. */
@Composable
public fun AppSeatSlot(state: SeatSlotState, modifier: Modifier = Modifier) {
    when (state) {
        is SeatSlotState.Empty -> EmptySeat(modifier)
        is SeatSlotState.Filled -> FilledSeat(state, modifier)
    }
}

@Composable
private fun EmptySeat(modifier: Modifier = Modifier) {
    Box(
        modifier =
            modifier
                .fillMaxWidth()
                .height(96.dp)
                .drawBehind {
                    // Stroke width is converted from dp to pixels, but the dash intervals 8f on
                    // and 8f off are raw pixels, so dash length does not scale with density.
                    val stroke =
                        Stroke(
                            width = 1.5.dp.toPx(),
                            pathEffect = PathEffect.dashPathEffect(floatArrayOf(8f, 8f), 0f),
                        )
                    // With no topLeft or size given, the rectangle covers the whole drawing area;
                    // the 20dp corner radius is fixed here rather than taken from the theme shapes
                    // used by FilledSeat.
                    drawRoundRect(
                        color = AppColors.outline,
                        cornerRadius = CornerRadius(20.dp.toPx(), 20.dp.toPx()),
                        style = stroke,
                    )
                },
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = "منتظر بازیکن",
            style = MaterialTheme.typography.bodySmall,
            color = AppColors.textSecondary,
        )
    }
}

@Composable
private fun FilledSeat(filled: SeatSlotState.Filled, modifier: Modifier = Modifier) {
    // One shape value feeds both background and border, so the fill and outline corners match.
    val shape: Shape = MaterialTheme.shapes.medium
    // Padding comes after border, so the 8dp inset sits inside the outline; the player's own seat
    // gets a thicker 2dp accent border.
    Box(
        modifier =
            modifier
                .fillMaxWidth()
                .height(96.dp)
                .background(AppColors.surface, shape = shape)
                .border(
                    width = if (filled.isSelf) 2.dp else 1.dp,
                    color = if (filled.isSelf) AppColors.accent else AppColors.outline,
                    shape = shape,
                )
                .padding(8.dp),
        contentAlignment = Alignment.Center,
    ) {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            AppAvatar(
                avatarId = filled.avatarId,
                size = 44.dp,
                // Owner badge shown on the avatar
                badge = if (filled.isOwner) { { Text(text = "👑") } } else null,
            )
            // isSelf is checked first, so a disconnected self seat still shows the self label,
            // while the colour below follows isDisconnected alone and turns it error-coloured.
            val label =
                when {
                    filled.isSelf -> "تو"
                    filled.isDisconnected -> "قطع"
                    else -> filled.name
                }
            // One line keeps long names from growing past the fixed 96dp height.
            Text(
                text = label,
                style = MaterialTheme.typography.labelSmall,
                color = if (filled.isDisconnected) AppColors.error else AppColors.text,
                maxLines = 1,
            )
        }
    }
}
