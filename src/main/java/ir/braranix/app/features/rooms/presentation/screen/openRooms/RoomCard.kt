/*
 * Renders one open-room entry as a glass card: the owner's avatar, the owner's name with a seat
 * indicator, and a join button. The caller supplies the room summary, the join callback and the
 * joining flag, and the card keeps no state of its own. SeatIndicator turns the player counts into
 * a row of dots and a label. RoomCardSkeleton draws an empty card of fixed height.
 */
package ir.braranix.app.features.rooms.presentation.screen.openRooms

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import ir.braranix.app.coreui.component.AppAvatar
import ir.braranix.app.coreui.component.AppChip
import ir.braranix.app.coreui.component.AppChipVariant
import ir.braranix.app.coreui.component.AppGlassSurface
import ir.braranix.app.coreui.component.AppSecondaryButton
import ir.braranix.app.coreui.component.ringColorFor
import ir.braranix.app.coreui.theme.AppColors
import ir.braranix.app.shared.rooms.RoomSummaryDto

@Composable
fun RoomCard(
    room: RoomSummaryDto,
    onJoinClick: () -> Unit,
    joining: Boolean = false,
    modifier: Modifier = Modifier,
) {
    // The caller's modifier is applied to the outer surface, so any size or padding it sets wraps
    // the whole card.
    AppGlassSurface(modifier = modifier.fillMaxWidth()) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 14.dp, vertical = 12.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // When ownerAvatarUrl is null the ownerId is used instead, and the same key feeds
            // ringColorFor so the avatar and its ring colour come from one value.
            AppAvatar(
                avatarId = room.ownerAvatarUrl ?: room.ownerId,
                size = 44.dp,
                ringColor = ringColorFor(room.ownerAvatarUrl ?: room.ownerId),
            )

            // Weight 1f lets the name column take the space left over, which keeps the button
            // against the far edge.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = room.ownerName,
                    style = MaterialTheme.typography.bodyLarge,
                    color = AppColors.text,
                )
                SeatIndicator(
                    occupied = room.playerCount,
                    total = room.maxPlayers,
                )
            }

            // While joining is true only the label changes to "..."; onJoinClick is still passed
            // through unchanged.
            AppSecondaryButton(
                text = if (joining) "..." else "عضویت",
                onClick = onJoinClick,
            )
        }
    }
}

@Composable
private fun SeatIndicator(occupied: Int, total: Int) {
    // Free seats, e.g. total 5 and occupied 4 gives 1.
    val otherCount = total - occupied
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(3.dp),
        ) {
            // One dot per seat, highlighted for occupied seats.
            repeat(total) { i ->
                Box(
                    modifier = Modifier
                        .size(6.dp)
                        .background(
                            if (i < occupied) AppColors.accent else AppColors.outline,
                            CircleShape,
                        ),
                )
            }
        }
        when {
            // Only exactly one free seat shows the warning chip; any other count, including zero,
            // shows "occupied از total", e.g. "3 از 5".
            otherCount == 1 -> AppChip(text = "۱ جای خالی", variant = AppChipVariant.Warning)
            else -> Text(
                text = "$occupied از $total",
                style = MaterialTheme.typography.labelSmall,
                color = AppColors.textSecondary,
            )
        }
    }
}

/**
 * Holds the same surface as RoomCard with a fixed 68dp blank box in place of the content.
 */
@Composable
private fun RoomCardSkeleton(modifier: Modifier = Modifier) {
    AppGlassSurface(modifier = modifier.fillMaxWidth()) {
        Box(modifier = Modifier.height(68.dp).fillMaxWidth())
    }
}
