package ir.braranix.app.features.rooms.presentation.screen.openRooms

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import cafe.adriel.voyager.koin.koinScreenModel

import ir.braranix.app.coreui.component.AppBottomGlassBar
import ir.braranix.app.coreui.component.AppConfirmDialog
import ir.braranix.app.coreui.component.AppGlassBottomBarLayout
import ir.braranix.app.coreui.component.AppPrimaryButton
import ir.braranix.app.coreui.component.AppSecondaryButton
import ir.braranix.app.coreui.screen.base.BaseScreen
import ir.braranix.app.coreui.screen.base.ScreenControllers
import ir.braranix.app.features.rooms.presentation.screen.createRoom.CreateRoomSheet
import ir.braranix.app.features.rooms.presentation.screen.joinByCode.JoinByCodeSheet
import ir.braranix.app.shared.catalog.GameDto

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import org.koin.core.parameter.parametersOf

/**
 * Lists the open rooms of a game.
 * - Game header as the first list item
 * - Action bar (Create + Join) as a glass bottom bar — uses AppGlassBottomBarLayout
 * - Room list below the header
 */
class OpenRoomsScreen(
    private val game : GameDto
) : BaseScreen<OpenRoomsContract.State, OpenRoomsContract.Event, OpenRoomsContract.Effect, OpenRoomsScreenViewModel>(),
    KoinComponent {

    /**
     * The injected delegate is left out of serialization, so a restored screen resolves the
     * handler from Koin again when it is first accessed.
     */
    @delegate:Transient
    override val handler: OpenRoomsScreenHandler by inject()

    /**
     * Loading is drawn inside the list, not as a full-screen overlay.
     */
    override val showFullScreenLoading = false

    @Composable
    override fun viewModel(): OpenRoomsScreenViewModel = koinScreenModel { parametersOf(game) }

    @Composable
    override fun Content(state: OpenRoomsContract.State, controllers: ScreenControllers) {
        // Sheet visibility is kept with remember, not rememberSaveable, so an open sheet is closed
        // when the state is recreated.
        var showCreateRoom by remember { mutableStateOf(false) }
        var showJoinByCode by remember { mutableStateOf(false) }

        // The list's 100dp bottom content padding leaves room for the action bar.
        AppGlassBottomBarLayout(
            bottomBar = { barModifier ->
                AppBottomGlassBar(
                    modifier = barModifier
                        .widthIn(max = 520.dp)
                        .padding(16.dp)
                ) {
                    // Both buttons have weight 1f, so they split the bar width equally.
                    AppSecondaryButton(
                        text = "ورود با کد",
                        onClick = { showJoinByCode = true },
                        modifier = Modifier.weight(1f)
                    )
                    AppPrimaryButton(
                        text = "+ ساخت اتاق",
                        onClick = { showCreateRoom = true },
                        modifier = Modifier.weight(1f)
                    )
                }
            },
            modifier = Modifier.fillMaxSize()
        ) {
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopCenter) {
                // The 520dp cap matches the bottom bar, so the list and the bar line up on wide
                // screens.
                LazyColumn(
                    modifier = Modifier
                        .widthIn(max = 520.dp)
                        .fillMaxSize(),
                    contentPadding = PaddingValues(
                        start = 16.dp, end = 16.dp, top = 0.dp, bottom = 100.dp
                    ),
                    verticalArrangement = Arrangement.spacedBy(10.dp)
                ) {
                    item {
                        GameHeader(
                            state.game,
                            if (controllers.navigationStateReader.canPop()) {
                                { controllers.navigation.pop() }
                            } else null
                        )
                    }
                    item { RoomListHeader { onEventSent(OpenRoomsContract.Event.OnRefresh) } }

                    when {
                        // Branch order matters. The loading and error states replace the list only
                        // while it has no rooms, so a refresh or a failed reload keeps the rooms
                        // already shown. Errors are checked before emptiness so that a failed load
                        // is not shown as "no rooms".
                        state.isLoadingRooms && state.rooms.isEmpty() ->
                            item { LoadingRoomsState(Modifier.height(240.dp)) }

                        state.loadErrorMessage != null && state.rooms.isEmpty() ->
                            item {
                                ErrorRoomsState(
                                    message = state.loadErrorMessage,
                                    onRetry = { onEventSent(OpenRoomsContract.Event.OnRefresh) },
                                    modifier = Modifier.height(240.dp)
                                )
                            }

                        state.rooms.isEmpty() ->
                            item {
                                EmptyRoomsState(
                                    { onEventSent(OpenRoomsContract.Event.OnRefresh) },
                                    Modifier.height(240.dp)
                                )
                            }

                        else ->
                            items(state.rooms, key = { it.id }) { room ->
                                RoomCard(
                                    room = room,
                                    isJoining = state.joiningRoomId == room.id,
                                    onJoin = { onEventSent(OpenRoomsContract.Event.OnRoomJoinClicked(room.id)) }
                                )
                            }
                    }
                }
            }
        }

        // Sheets / dialogs — drawn outside AppGlassBottomBarLayout
        if (showCreateRoom) {
            CreateRoomSheet(game = state.game, onDismiss = { showCreateRoom = false })
        }
        if (showJoinByCode) {
            JoinByCodeSheet(onDismiss = { showJoinByCode = false })
        }
        // The dialog stays up while this id is non-null. Confirm, the dismiss button and a dismiss
        // request (back or outside tap) each send a different event, so the dismiss button means
        // leave-and-retry rather than just closing.
        state.alreadyInRoomDialogRoomId?.let {
            AppConfirmDialog(
                title = "شما از قبل در یک اتاق هستید",
                message = "می\u200cخوای برگردی به اتاقی که داخلش هستی؟",
                confirmLabel = "برگرد به اتاقت",
                dismissLabel = "نه، از اتاق قبلی خارج شو و وارد این اتاق شو",
                onConfirm = { onEventSent(OpenRoomsContract.Event.OnAlreadyInRoomDialogConfirm) },
                onDismiss = { onEventSent(OpenRoomsContract.Event.OnAlreadyInRoomLeaveAndRetry) },
                onDismissRequest = { onEventSent(OpenRoomsContract.Event.OnAlreadyInRoomDialogDismiss) }
            )
        }
    }
}
