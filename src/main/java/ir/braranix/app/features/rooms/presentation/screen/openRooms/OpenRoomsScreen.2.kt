package ir.braranix.app.features.rooms.presentation.screen.openRooms

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import ir.braranix.app.coreui.component.AppChip
import ir.braranix.app.coreui.component.AppChipVariant
import ir.braranix.app.coreui.component.AppErrorView
import ir.braranix.app.coreui.component.AppIconPillButton
import ir.braranix.app.coreui.generated.resources.Res
import ir.braranix.app.coreui.generated.resources.fi_rr_arrow_right
import ir.braranix.app.coreui.generated.resources.titanic_cover_wide
import ir.braranix.app.coreui.theme.AppColors
import ir.braranix.app.features.catalog.presentation.resolveGameCover
import ir.braranix.app.shared.catalog.GameDto

import org.jetbrains.compose.resources.painterResource

@Composable
private fun GameHeader(
    game: GameDto,
    onBackClick: (() -> Unit)?
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 8.dp, bottom = 12.dp)
    ) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(bottom = 10.dp)
        ) {
            val cover = resolveGameCover(game.coverKey)
            // Any game whose cover key does not resolve also falls back to the wide cover, so a
            // null result never reaches painterResource.
            Image(
                // The "titanic" game always uses the wide cover
                painter = painterResource(
                    if (game.id != "titanic" && cover != null) cover else Res.drawable.titanic_cover_wide
                ),
                contentDescription = null,
                modifier = Modifier
                    .fillMaxWidth()
                    .aspectRatio(16f / 9f)
                    .clip(RoundedCornerShape(24.dp)),
                contentScale = ContentScale.Crop
            )

            // Passing null for onBackClick hides the back button, so a screen reached without a
            // back target shows only the cover.
            if (onBackClick != null) {
                // Box stacks children in order, so the button is drawn over the image. TopStart
                // follows the layout direction rather than a fixed left or right edge.
                AppIconPillButton(
                    icon = Res.drawable.fi_rr_arrow_right,
                    onClick = onBackClick,
                    modifier = Modifier
                        .align(Alignment.TopStart)
                        .padding(12.dp)
                )
            }
        }

        Row(
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = game.nameFa,
                color = AppColors.text,
                style = MaterialTheme.typography.headlineSmall
            )
            // The chip label is fixed and does not depend on any field of the game.
            AppChip(
                label = "در دسترس",
                variant = AppChipVariant.Success,
                hasDot = true
            )
        }
        // With minPlayers 4, maxPlayers 8 and durationMin 30 this reads "4 تا 8 بازیکن · حدود 30
        // دقیقه".
        Text(
            text = "${game.minPlayers} تا ${game.maxPlayers} بازیکن · حدود ${game.durationMin} دقیقه",
            color = AppColors.textSecondary,
            style = MaterialTheme.typography.bodySmall
        )
    }
}

@Composable
private fun RoomListHeader(onRefresh: () -> Unit) {
    // SpaceBetween keeps the title and the refresh button at opposite ends at any width.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(bottom = 8.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = "اتاق‌های باز",
            color = AppColors.text,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.titleMedium
        )
        AppIconPillButton(
            icon = Icons.Default.Refresh,
            onClick = onRefresh,
            padding = 32.dp
        )
    }
}

/**
 * Public, so callers can reuse the empty view with their own message. The default text is shown
 * only when message is omitted.
 */
@Composable
fun EmptyRoomsState(
    onRefresh: () -> Unit,
    modifier: Modifier = Modifier,
    message: String = "اتاقی باز نیست، خودت یکی بساز"
) {
    Column(
        modifier = modifier.fillMaxWidth(),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center
    ) {
        AppIconPillButton(
            icon = Icons.Default.Refresh,
            onClick = onRefresh,
            padding = 40.dp
        )
        Spacer(Modifier.height(8.dp))
        Text(
            text = message,
            color = AppColors.textSecondary,
            style = MaterialTheme.typography.bodyMedium
        )
    }
}

@Composable
private fun LoadingRoomsState(modifier: Modifier = Modifier) {
    Column(
        modifier = modifier.fillMaxWidth(),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center
    ) {
        Text(
            text = "در حال بارگذاری...",
            color = AppColors.textSecondary,
            style = MaterialTheme.typography.bodyMedium
        )
    }
}

/**
 * Thin wrapper so the error state takes a modifier in the same way as the loading and empty
 * states.
 */
@Composable
private fun ErrorRoomsState(
    message: String,
    onRetry: () -> Unit,
    modifier: Modifier = Modifier
) {
    AppErrorView(
        message = message,
        onRetry = onRetry,
        modifier = modifier
    )
}
