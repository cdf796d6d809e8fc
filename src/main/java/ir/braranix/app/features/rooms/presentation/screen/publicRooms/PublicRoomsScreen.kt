/*
 * Shows a scrollable list of rooms. The list has a header row, then exactly one body: a loading
 * view, an error view, an empty state, or one card per room. The screen model comes from Koin,
 * with the constructor's games list passed in as its parameter. Content only reads the state it is
 * given. Every tap on back, refresh, retry, join or a dialog button either pops navigation or is
 * sent as a PublicRoomsContract event through onEventSent. A confirm dialog is drawn over the list
 * whenever the state carries alreadyInRoomDialogRoomId.
 */
package ir.braranix.app.features.rooms.presentation.screen.publicRooms

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import cafe.adriel.voyager.koin.koinScreenModel

import ir.braranix.app.coreui.component.AppConfirmDialog
import ir.braranix.app.coreui.component.AppErrorView
import ir.braranix.app.coreui.component.AppIconPillButton
import ir.braranix.app.coreui.component.AppLoadingView
import ir.braranix.app.coreui.generated.resources.Res
import ir.braranix.app.coreui.generated.resources.fi_rr_arrow_right
import ir.braranix.app.coreui.screen.base.BaseScreen
import ir.braranix.app.coreui.screen.base.ScreenControllers
import ir.braranix.app.coreui.theme.AppColors
import ir.braranix.app.features.rooms.presentation.screen.openRooms.EmptyRoomsState
import ir.braranix.app.features.rooms.presentation.screen.openRooms.RoomCard
import ir.braranix.app.shared.catalog.GameDto

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import org.koin.core.parameter.parametersOf

/**
 * games is used only as the Koin parameter for the screen model; Content reads the names from
 * state.games instead.
 */
class PublicRoomsScreen(
    private val games: List<GameDto>
) :
    BaseScreen<PublicRoomsContract.State, PublicRoomsContract.Event, PublicRoomsContract.Effect, PublicRoomsScreenViewModel>(),
    KoinComponent {

    /**
     * Resolved lazily through KoinComponent's inject, so the handler is looked up on first access.
     */
    override val handler: PublicRoomsScreenHandler by inject()

    /**
     * Kept false; this screen shows its loading view as an item inside the list when no rooms are
     * loaded.
     */
    override var showFullScreenLoading: Boolean = false

    /**
     * parametersOf(games) hands the constructor's list to the Koin definition that builds the view
     * model.
     */
    @Composable
    override fun viewModel(): PublicRoomsScreenViewModel =
        koinScreenModel(parameters = { parametersOf(games) })

    @Composable
    override fun Content(
        state: PublicRoomsContract.State,
        controllers: ScreenControllers
    ) {
        // Rebuilt on each composition. With duplicate ids, associate keeps the last entry: games
        // with ids "a" and "a" map "a" to the second one's nameFa.
        val gameNameById = state.games.associate { it.id to it.nameFa }

        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(start = 16.dp, top = 16.dp, end = 16.dp, bottom = 24.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            // The header is the first lazy item, so it scrolls away with the rooms rather than
            // staying pinned.
            item {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(bottom = 8.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(10.dp)
                    ) {
                        // The back button appears only when there is a screen to pop back to; a
                        // screen opened as the stack root shows the title alone.
                        if (controllers.navigationStateReader.canPop()) {
                            AppIconPillButton(
                                icon = Res.drawable.fi_rr_arrow_right,
                                onClick = { controllers.navigation.pop() }
                            )
                        }
                        Text(
                            text = "اتاق‌های عمومی",
                            style = MaterialTheme.typography.titleLarge,
                            fontWeight = FontWeight.Bold,
                            color = AppColors.text
                        )
                    }
                    // Sends the same OnRefresh event as the error view's retry and the empty
                    // state's refresh.
                    AppIconPillButton(
                        icon = Icons.Default.Refresh,
                        size = 32.dp,
                        onClick = { onEventSent(PublicRoomsContract.Event.OnRefresh) }
                    )
                }
            }

            when {
                // Branch order matters. Loading and error replace the list only while it is empty,
                // so a refresh with 3 rooms already loaded keeps showing the 3 cards.
                state.isLoadingRooms && state.rooms.isEmpty() -> {
                    item {
                        AppLoadingView()
                    }
                }

                // The error message is shown only when nothing is loaded; an error while old rooms
                // exist leaves those rooms on screen.
                state.loadErrorMessage != null && state.rooms.isEmpty() -> {
                    item {
                        AppErrorView(
                            message = state.loadErrorMessage,
                            onRetry = { onEventSent(PublicRoomsContract.Event.OnRefresh) },
                            modifier = Modifier.height(240.dp)
                        )
                    }
                }

                // Reached only when the list is empty and there is neither a load in progress nor
                // an error message.
                state.rooms.isEmpty() -> {
                    item {
                        EmptyRoomsState(
                            onRefresh = { onEventSent(PublicRoomsContract.Event.OnRefresh) },
                            message = "اتاقی باز نیست",
                            modifier = Modifier.height(240.dp)
                        )
                    }
                }

                else -> {
                    // Keying by room.id keeps each card's identity stable across updates;
                    // LazyColumn requires these ids to be unique within the list.
                    items(
                        state.rooms,
                        key = { it.id }
                    ) { room ->
                        Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                            // Falls back to the raw gameId when no game in state.games has that
                            // id.
                            Text(
                                text = gameNameById[room.gameId] ?: room.gameId,
                                style = MaterialTheme.typography.labelMedium,
                                color = AppColors.textSecondary,
                                modifier = Modifier.padding(start = 4.dp)
                            )
                            // joining is true only for the card whose id equals joiningRoomId, so
                            // at most one card shows the joining state.
                            RoomCard(
                                room = room,
                                onJoinClick = { onEventSent(PublicRoomsContract.Event.OnRoomJoinClicked(room.id)) },
                                joining = state.joiningRoomId == room.id,
                            )
                        }
                    }
                }
            }
        }

        // Drawn outside the LazyColumn so it overlays the list. The confirm button, the dismiss
        // button and a dismiss request from outside the buttons each send a different event.
        if (state.alreadyInRoomDialogRoomId != null) {
            AppConfirmDialog(
                title = "شما از قبل در یک اتاق هستید",
                message = "می‌خوای برگردی به اتاقی که داخلش هستی؟",
                confirmText = "برگرد به اتاقت",
                dismissText = "نه، از اتاق قبلی خارج شو و وارد این اتاق شو",
                onConfirm = { onEventSent(PublicRoomsContract.Event.OnAlreadyInRoomDialogConfirm) },
                onDismiss = { onEventSent(PublicRoomsContract.Event.OnAlreadyInRoomLeaveAndRetry) },
                onDismissRequest = { onEventSent(PublicRoomsContract.Event.OnAlreadyInRoomDialogDismiss) }
            )
        }
    }
}
