package ir.braranix.app.features.rooms.presentation.screen.lobby

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Snackbar
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import cafe.adriel.voyager.koin.koinScreenModel
import cafe.adriel.voyager.navigator.internal.BackHandler

import ir.braranix.app.coreui.component.AppConfirmDialog
import ir.braranix.app.coreui.component.SeatSlotState
import ir.braranix.app.coreui.screen.base.BaseScreen
import ir.braranix.app.coreui.screen.base.ScreenControllers
import ir.braranix.app.coreui.theme.AppColors
import ir.braranix.app.shared.friends.FriendDto
import ir.braranix.app.shared.rooms.RoomVisibility

import kotlin.jvm.Transient

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import org.koin.core.parameter.parametersOf

class LobbyScreen(
    private val roomId: String,
    private val startedNow: Boolean = false,
    private val resuming: Boolean = false,
) : BaseScreen<LobbyContract.State, LobbyContract.Event, LobbyContract.Effect, LobbyScreenViewModel>(),
    KoinComponent {

    /**
     * The delegate field is marked transient so the injected handler is left out when the screen
     * is serialized.
     */
    @delegate:Transient
    override val handler: LobbyScreenHandler by inject()

    @Composable
    override fun viewModel(): LobbyScreenViewModel =
        koinScreenModel { parametersOf(roomId, startedNow, resuming) }

    @Composable
    override fun Content(state: LobbyContract.State, controllers: ScreenControllers) {
        val snackbar = remember { SnackbarHostState() }
        val clipboard = LocalClipboardManager.current
        // Keyed on the screen instance, so the lambdas stay the same objects across
        // recompositions.
        val onExitClick = remember(this) { { onEventSent(LobbyContract.Event.OnExitClicked) } }
        val onShareClick = remember(this) { { onEventSent(LobbyContract.Event.OnShareClicked) } }
        val onStartClick = remember(this) { { onEventSent(LobbyContract.Event.OnStartClicked) } }
        val onCountdownFinished =
            remember(this) { { onEventSent(LobbyContract.Event.OnCountdownFinished) } }

        // System back follows the same path as the exit button, so it goes through the exit
        // confirmation instead of leaving directly.
        BackHandler(enabled = true) { onExitClick() } // دکمه بازگشت سیستم = همان دکمه خروج
        // Keyed on the message, so a new message cancels one still on screen, and OnSnackbarShown
        // is then sent only for the newer one. showSnackbar suspends until the snackbar is
        // dismissed, so the event fires after that.
        LaunchedEffect(state.snackbarMessage) {
            state.snackbarMessage?.let {
                snackbar.showSnackbar(it)
                onEventSent(LobbyContract.Event.OnSnackbarShown)
            }
        }

        // صندلی‌ها: بازیکن‌ها و سپس صندلی‌های خالی تا ظرفیت اتاق.
        val room = state.roomState
        val players = room?.players ?: emptyList()
        // Until room state arrives, the seat grid shows 6 empty seats.
        val maxPlayers = room?.room?.maxPlayers ?: 6
        val seatSlots = buildList {
            addAll(players.map { p -> p.toSeat(state.selfUserId) })
            // repeat gets a count of zero or more, so a room with more players than seats adds no
            // empty seats. Example: 4 players with maxPlayers 6 gives 2 empty seats.
            repeat((maxPlayers - players.size).coerceAtLeast(0)) { add(SeatSlotState.Empty) }
        }
        val memberCount = room?.players?.size ?: 0
        // Until room state arrives, the start action is judged against a minimum of 2 players.
        val minPlayers = room?.room?.minPlayers ?: 2
        val roomCode = room?.room?.code ?: ""
        // False when the room is not loaded yet.
        val isRandom = room?.room?.visibility == RoomVisibility.PUBLIC

        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopCenter) {
            Column(
                modifier = Modifier
                    .widthIn(max = 520.dp)
                    .fillMaxSize()
                    .padding(16.dp),
            ) {
                // weight(1f) gives the scrolling content only the height left over, so
                // LobbyBottomAction stays visible below it.
                Column(
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxWidth()
                        .verticalScroll(rememberScrollState()),
                ) {
                    LobbyHeader(memberCount, maxPlayers, onExit = onExitClick, onShare = onShareClick)
                    LobbyGameHero(state.game, null)
                    RoomCodeCard(
                        code = roomCode,
                        isRandom = isRandom,
                        onCopy = {
                            clipboard.setText(AnnotatedString(roomCode))
                            onEventSent(LobbyContract.Event.OnCopyCodeClicked)
                        },
                    )

                    Text(
                        text = "بازیکن‌ها",
                        style = MaterialTheme.typography.titleMedium,
                        color = AppColors.Text,
                        fontWeight = FontWeight.Bold,
                        modifier = Modifier.padding(vertical = 12.dp),
                    )
                    SeatGrid(seats = seatSlots, modifier = Modifier.fillMaxWidth())
                }

                LobbyBottomAction(
                    isOwner = state.isOwner,
                    memberCount = memberCount,
                    minPlayers = minPlayers,
                    onStart = onStartClick,
                )
            }

            SnackbarHost(
                hostState = snackbar,
                modifier = Modifier.align(Alignment.BottomCenter).padding(16.dp),
                snackbar = { data -> Snackbar(data) },
            )

            // شمارش معکوس شروع بازی
            if (state.showStartCountdown) {
                // Declared after SnackbarHost inside the Box, so the countdown is drawn above
                // everything else.
                LobbyStartCountdown(onFinished = onCountdownFinished)
            }
        }

        if (state.showShare) {
            val onInviteFriend = remember(this) {
                { friend: FriendDto -> onEventSent(LobbyContract.Event.OnSendInviteToFriend(friend)) }
            }
            val onShareExternal = remember(this) { { onEventSent(LobbyContract.Event.OnShareExternalClicked) } }
            val onShareDismissed = remember(this) { { onEventSent(LobbyContract.Event.OnShareDismissed) } }
            ShareInviteDialog(
                state = state,
                onInviteFriend = onInviteFriend,
                onShareExternal = onShareExternal,
                onDismiss = onShareDismissed,
            )
        }

        if (state.showExitConfirm) {
            val onExitConfirmed = remember(this) { { onEventSent(LobbyContract.Event.OnExitConfirmed) } }
            val onExitDismissed = remember(this) { { onEventSent(LobbyContract.Event.OnExitDismissed) } }
            AppConfirmDialog(
                title = "از اتاق خارج می‌شوی؟",
                message = "اگر خارج شوی، جایگاهت در اتاق آزاد می‌شود.",
                confirmLabel = "تأیید",
                dismissLabel = "انصراف",
                onConfirm = onExitConfirmed,
                onDismiss = onExitDismissed,
            )
        }
    }
}
