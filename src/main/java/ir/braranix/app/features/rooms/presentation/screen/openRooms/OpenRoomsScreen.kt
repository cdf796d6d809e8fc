/*
 * Shows one game's header and its list of open rooms, with a glass bottom bar that opens the
 * create-room and join-by-code sheets. The view model is built through Koin with the game as a
 * parameter and supplies the state; taps go back to it as contract events through onEventSent. Two
 * remembered flags decide whether each sheet is shown, while the "already in a room" dialog
 * appears only when the state carries alreadyInRoomDialogRoomId. Below the header and list title,
 * the list body shows exactly one of four cases: loading, error, empty or room cards.
 */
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

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import ir.braranix.app.coreui.component.AppChip
import ir.braranix.app.coreui.component.AppChipVariant
import ir.braranix.app.coreui.component.AppErrorView
import ir.braranix.app.coreui.component.AppIconPillButton
import ir.braranix.app.coreui.generated.resources.Res
import ir.braranix.app.coreui.generated.resources.fi_rr_arrow_right
import ir.braranix.app.coreui.generated.resources.titanic_cover_wide
import ir.braranix.app.coreui.theme.AppColors
import ir.braranix.app.features.catalog.presentation.resolveGameCover
import org.jetbrains.compose.resources.painterResource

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
     * The handler's delegate is marked transient, so it is left out when the screen object is
     * serialized and is resolved through Koin when accessed.
     */
    @delegate:Transient
    override val handler: OpenRoomsScreenHandler by inject()

    /**
     * Full-screen loading is turned off because loading is shown inside the list by
     * LoadingRoomsState, so the header and bar stay visible.
     */
    override val showFullScreenLoading = false

    /**
     * Passing the game through parametersOf builds the screen model for this game.
     */
    @Composable
    override fun viewModel(): OpenRoomsScreenViewModel = koinScreenModel { parametersOf(game) }

    @Composable
    override fun Content(state: OpenRoomsContract.State, controllers: ScreenControllers) {
        // These sheet flags live only in this composition, not in the view model state, so each
        // sheet's own onDismiss must reset its flag.
        var showCreateRoom by remember { mutableStateOf(false) }
        var showJoinByCode by remember { mutableStateOf(false) }

        // The list's 100dp bottom content padding leaves room for the action bar.
        AppGlassBottomBarLayout(
            bar = { barModifier ->
                AppBottomGlassBar(
                    modifier = barModifier
                        .widthIn(max = 520.dp)
                        .padding(16.dp)
                ) {
                    // Both bar buttons use weight(1f), so they split the bar width into equal
                    // halves.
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
            // The list is capped at 520dp wide, and this Box keeps it centred at the top on wider
            // screens.
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopCenter) {
                LazyColumn(
                    modifier = Modifier
                        .widthIn(max = 520.dp)
                        .fillMaxSize(),
                    contentPadding = PaddingValues(
                        start = 16.dp, end = 16.dp, top = 0.dp, bottom = 100.dp
                    ),
                    verticalArrangement = Arrangement.spacedBy(10.dp)
                ) {
                    // The header is the first list item, so it scrolls away with the rooms.
                    item {
                        // A back action is passed only when the navigator can pop; otherwise it is
                        // null and the header draws no back pill.
                        GameHeader(
                            state.game,
                            if (controllers.navigationStateReader.canPop()) {
                                { controllers.navigation.pop() }
                            } else null
                        )
                    }
                    // The title row's refresh button sends the same OnRefresh event as the retry
                    // and empty-state buttons.
                    item { RoomListHeader { onEventSent(OpenRoomsContract.Event.OnRefresh) } }

                    when {
                        // The branch order matters. A loading or error state replaces the list
                        // only while no rooms are held. For example, isLoadingRooms true with 3
                        // rooms already loaded falls to the else branch and keeps the 3 cards
                        // visible during refresh. Cards are keyed by room id, so ids must be
                        // unique within the list. Only the card whose id equals joiningRoomId gets
                        // joining = true.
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

                        // This branch is reached only when the list is empty, not loading, and has
                        // no error message.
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
                                    joining = state.joiningRoomId == room.id,
                                    onJoinClick = { onEventSent(OpenRoomsContract.Event.OnRoomJoinClicked(room.id)) }
                                )
                            }
                    }
                }
            }
        }

        // Sheets / dialogs — drawn outside AppGlassBottomBarLayout
        if (showCreateRoom) {
            // The sheets and the dialog are composed after the layout rather than inside it.
            // Closing a sheet clears only its local flag.
            CreateRoomSheet(game = state.game, onDismiss = { showCreateRoom = false })
        }
        if (showJoinByCode) {
            JoinByCodeSheet(onDismiss = { showJoinByCode = false })
        }
        // The three dialog callbacks send different events. The confirm button sends
        // AlreadyInRoomDialogConfirm, the dismiss button sends LeaveAndRetry, and dismissing the
        // dialog any other way sends DialogDismiss. The view model decides when the dialog goes
        // away by clearing the room id in state.
        state.alreadyInRoomDialogRoomId?.let {
            AppConfirmDialog(
                title = "شما از قبل در یک اتاق هستید",
                message = "می\u200cخوای برگردی به اتاقی که داخلش هستی؟",
                confirmText = "برگرد به اتاقت",
                dismissText = "نه، از اتاق قبلی خارج شو و وارد این اتاق شو",
                onConfirm = { onEventSent(OpenRoomsContract.Event.OnAlreadyInRoomDialogConfirm) },
                onDismiss = { onEventSent(OpenRoomsContract.Event.OnAlreadyInRoomLeaveAndRetry) },
                onDismissRequest = { onEventSent(OpenRoomsContract.Event.OnAlreadyInRoomDialogDismiss) }
            )
        }
    }
}

/**
 * The header stacks a rounded 16:9 cover, with an optional back pill over it, above the game name,
 * a status chip and a line giving the player range and duration.
 */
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
            // The wide cover is also the fallback whenever resolveGameCover returns null for the
            // game's coverKey. So any game with an unknown cover key shows the wide cover too.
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

            // The back pill is overlaid on the image at TopStart. This follows layout direction,
            // so in a right-to-left layout it sits at the top-right corner.
            if (onBackClick != null) {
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
            // This chip is fixed text with the Success variant and does not depend on any game or
            // state field.
            AppChip(
                text = "در دسترس",
                variant = AppChipVariant.Success,
                leadingDot = true
            )
        }
        // The line is built from three game fields. For example, minPlayers 4, maxPlayers 8 and
        // durationMin 30 give "4 تا 8 بازیکن · حدود 30 دقیقه".
        Text(
            text = "${game.minPlayers} تا ${game.maxPlayers} بازیکن · حدود ${game.durationMin} دقیقه",
            color = AppColors.textSecondary,
            style = MaterialTheme.typography.bodySmall
        )
    }
}

/**
 * SpaceBetween pushes the list title and the 32dp refresh pill to opposite ends of the row.
 */
@Composable
private fun RoomListHeader(onRefresh: () -> Unit) {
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
            size = 32.dp
        )
    }
}

/**
 * Unlike the other state views this one is public and takes an overridable message. It puts a 40dp
 * refresh pill above the text, centred within whatever height the caller's modifier gives it
 * (240dp here).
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
            size = 40.dp
        )
        Spacer(Modifier.height(8.dp))
        Text(
            text = message,
            color = AppColors.textSecondary,
            style = MaterialTheme.typography.bodyMedium
        )
    }
}

/**
 * Loading is shown only as centred text, with no progress indicator. Its height comes from the
 * caller's modifier.
 */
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
 * This passes the message, retry action and modifier straight to AppErrorView, so the error case
 * matches the other state views' call shape.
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
