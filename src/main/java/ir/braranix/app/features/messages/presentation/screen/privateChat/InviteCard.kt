/*
 * Renders a card that previews a room invite code, with a game cover, a title, the player count
 * and an entry prompt. The card starts from a previously resolved state for the same code, or from
 * Loading. When it starts from Loading, a LaunchedEffect previews the room, then finds its game in
 * the catalog. Each resolved state is stored in a file-level map, so later cards with that code
 * skip the network calls. Only Active and Unavailable states enable the click, which hands the
 * code back to the caller.
 */
package ir.braranix.app.features.messages.presentation.screen.privateChat

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import ir.braranix.app.core.network.ApiResult
import ir.braranix.app.coreui.theme.AppColors
import ir.braranix.app.features.catalog.application.usecase.GetCatalogUseCase
import ir.braranix.app.features.catalog.presentation.resolveGameCover
import ir.braranix.app.features.rooms.application.usecase.PreviewRoomByCodeUseCase
import ir.braranix.app.shared.rooms.RoomStatus
import org.jetbrains.compose.resources.painterResource
import org.koin.compose.koinInject

@Composable
internal fun InviteCard(code: String, onClick: (String) -> Unit, modifier: Modifier = Modifier) {
    val previewRoom = koinInject<PreviewRoomByCodeUseCase>()
    val getCatalog = koinInject<GetCatalogUseCase>()
    // Keying remember on code discards the old state when the card is reused for a different code.
    val state = remember(code) { mutableStateOf(previewCache[code] ?: InviteState.Loading) }
    LaunchedEffect(code) {
        // A state taken from the cache is already resolved, so a second card for code "X" makes no
        // network calls.
        if (state.value !is InviteState.Loading) return@LaunchedEffect
        state.value = when (val r = previewRoom.execute(code)) {
            is ApiResult.Success -> {
                val room = r.data
                // A room that was found but is no longer WAITING is still shown as Closed.
                if (room.status != RoomStatus.WAITING) InviteState.Closed
                else {
                    // The cached catalog is tried first and a fresh fetch second. If both yield
                    // nothing, game stays null, and the card is Active with no cover and the
                    // fallback title.
                    val game = (getCatalog.cached()?.games
                        ?: (getCatalog.execute() as? ApiResult.Success)?.data?.games)
                        ?.firstOrNull { it.id == room.gameId }
                    InviteState.Active(room, game)
                }
            }
            is ApiResult.ServerError -> InviteState.Closed
            else -> InviteState.Unavailable
        }
        if (state.value !is InviteState.Loading) previewCache[code] = state.value
    }
    val active = state.value as? InviteState.Active
    // Loading and Closed cards ignore taps, and they also hide the entry prompt below.
    val clickable = active != null || state.value is InviteState.Unavailable
    val coverRes = active?.game?.coverKey?.let { resolveGameCover(it) }
    Column(
        modifier = modifier
            .clip(RoundedCornerShape(12.dp))
            .background(AppColors.surface)
            .clickable(enabled = clickable) { onClick(code) },
    ) {
        // Without a cover, a plain 64dp band stands in for the 120dp image.
        if (coverRes != null) {
            Image(
                painter = painterResource(coverRes),
                contentDescription = null,
                modifier = Modifier.fillMaxWidth().height(120.dp),
                contentScale = ContentScale.Crop,
            )
        } else Row(
            modifier = Modifier.fillMaxWidth().height(64.dp).background(AppColors.surfaceVariant),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) { }
        Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Text(when (state.value) { InviteState.Loading -> "…"; InviteState.Closed -> "این لابی بسته شده"; InviteState.Unavailable -> "دعوت به بازی"; is InviteState.Active -> active?.game?.nameFa ?: "دعوت به بازی" }, color = if (state.value is InviteState.Closed) AppColors.textSecondary else AppColors.text, style = MaterialTheme.typography.titleSmall)
            // With 3 of 4 seats filled, this reads "3/4", then the label and the owner's name.
            if (active != null) Text("${active.room.playerCount}/${active.room.maxPlayers} نفر · ${active.room.ownerName}", color = AppColors.textSecondary, style = MaterialTheme.typography.labelSmall)
            if (clickable) Text("ورود به لابی", color = AppColors.accent, style = MaterialTheme.typography.labelLarge)
        }
    }
}

// Resolved invite previews, keyed by invite code.
private val previewCache = mutableMapOf<String, InviteState>()
