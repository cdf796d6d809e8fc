/*
 * Renders a room's waiting lobby: a header with the seat count, a game banner, the room code, a
 * seat grid, a start action, and optional share and exit dialogs. LobbyScreen gets its view model
 * from Koin, reads each LobbyContract.State it receives, and sends every user action back as a
 * LobbyContract.Event through onEventSent. Apart from the snackbar host and remembered callbacks,
 * the screen keeps no state of its own. Dialogs, the countdown and snackbars appear only while
 * state fields ask for them, and they go away only when the view model changes those fields after
 * the matching event. The private composables below take plain values and callbacks, never the
 * view model.
 */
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
import cafe.adriel.voyager.core.annotation.InternalVoyagerApi
import cafe.adriel.voyager.navigator.internal.BackHandler

import ir.braranix.app.coreui.component.AppConfirmDialog
import ir.braranix.app.coreui.component.SeatSlotState
import ir.braranix.app.coreui.screen.base.BaseScreen
import ir.braranix.app.coreui.screen.base.ScreenControllers
import ir.braranix.app.coreui.theme.AppColors
import ir.braranix.app.shared.friends.FriendDto
import ir.braranix.app.shared.rooms.RoomVisibility

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Share
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextAlign
import ir.braranix.app.coreui.component.AppCard
import ir.braranix.app.coreui.component.AppChip
import ir.braranix.app.coreui.component.AppChipVariant
import ir.braranix.app.coreui.component.AppGlassSurface
import ir.braranix.app.coreui.component.AppIconPillButton
import ir.braranix.app.coreui.component.AppPrimaryButton
import ir.braranix.app.coreui.component.AppTextActionButton
import ir.braranix.app.coreui.generated.resources.Res
import ir.braranix.app.coreui.generated.resources.fi_rr_cross_small
import ir.braranix.app.coreui.generated.resources.fi_rr_pencil
import ir.braranix.app.coreui.overlay.dialog.AppDialogWindow
import ir.braranix.app.features.catalog.presentation.resolveGameCover
import ir.braranix.app.shared.catalog.GameDto
import ir.braranix.app.shared.rooms.RoomPlayerDto
import org.jetbrains.compose.resources.painterResource

import kotlin.jvm.Transient

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import org.koin.core.parameter.parametersOf

/**
 * The three constructor values are used only as Koin parameters for the view model, so any change
 * to them must match the view model's definition.
 */
class LobbyScreen(
    private val roomId: String,
    private val startedNow: Boolean = false,
    private val resuming: Boolean = false,
) : BaseScreen<LobbyContract.State, LobbyContract.Event, LobbyContract.Effect, LobbyScreenViewModel>(),
    KoinComponent {

    /**
     * The Koin delegate is excluded from the screen's serialized form, and inject() resolves the
     * handler lazily on first access rather than when the screen is built.
     */
    @delegate:Transient
    override val handler: LobbyScreenHandler by inject()

    /**
     * parametersOf is positional, so the order roomId, startedNow, resuming must match the order
     * the view model's Koin definition reads them in.
     */
    @Composable
    override fun viewModel(): LobbyScreenViewModel =
        koinScreenModel { parametersOf(roomId, startedNow, resuming) }

    @OptIn(InternalVoyagerApi::class)
    @Composable
    override fun Content(state: LobbyContract.State, controllers: ScreenControllers) {
        // Remembered so the same host survives recompositions; otherwise a snackbar that is
        // showing would lose its host.
        val snackbar = remember { SnackbarHostState() }
        val clipboard = LocalClipboardManager.current
        // Keying on the screen instance keeps each lambda the same object across recompositions,
        // so the children that receive it are not handed a new callback every frame.
        val onExitClick = remember(this) { { onEventSent(LobbyContract.Event.OnExitClicked) } }
        val onShareClick = remember(this) { { onEventSent(LobbyContract.Event.OnShareClicked) } }
        val onStartClick = remember(this) { { onEventSent(LobbyContract.Event.OnStartClicked) } }
        val onCountdownFinished =
            remember(this) { { onEventSent(LobbyContract.Event.OnCountdownFinished) } }

        // Back is always intercepted and never pops the navigator directly; leaving only happens
        // through whatever the view model does with OnExitClicked.
        BackHandler(enabled = true) { onExitClick() } // دکمه بازگشت سیستم = همان دکمه خروج
        // showSnackbar suspends until the snackbar is dismissed or times out, so OnSnackbarShown
        // is sent only afterwards. The view model must reset the message to null, because setting
        // the same text again without a change in between would not restart this effect.
        LaunchedEffect(state.snackbarMessage) {
            state.snackbarMessage?.let {
                snackbar.showSnackbar(it)
                onEventSent(LobbyContract.Event.OnSnackbarShown)
            }
        }

        // صندلی‌ها: بازیکن‌ها و سپس صندلی‌های خالی تا ظرفیت اتاق.
        val room = state.roomState
        // A room with no player list is treated as empty, so the grid still shows empty seats.
        val players = room?.players ?: emptyList()
        val maxPlayers = room?.room?.maxPlayers ?: 6
        // Example: maxPlayers 6 with 4 players gives 4 Filled seats followed by 2 Empty ones. With
        // 7 players, the difference coerces to 0, so all 7 players are shown and no empty seats
        // are added.
        val seatSlots = buildList {
            addAll(players.map { p -> p.toSeat(state.selfUserId) })
            repeat((maxPlayers - players.size).coerceAtLeast(0)) { add(SeatSlotState.Empty) }
        }
        // Counts every player, including disconnected ones, so a disconnected player still counts
        // toward both the header and the start threshold.
        val memberCount = room?.players?.size ?: 0
        val minPlayers = room?.room?.minPlayers ?: 2
        val roomCode = room?.room?.code ?: ""
        // True only for PUBLIC visibility. A room that has not loaded yet gets the private chip.
        val isRandom = room?.room?.visibility == RoomVisibility.PUBLIC

        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopCenter) {
            Column(
                modifier = Modifier
                    .widthIn(max = 520.dp)
                    .fillMaxSize()
                    .padding(16.dp),
            ) {
                // weight(1f) gives the scrolling part only the height left over after the bottom
                // action, which keeps the start button pinned below the seats.
                Column(
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxWidth()
                        .verticalScroll(rememberScrollState()),
                ) {
                    LobbyHeader(memberCount, maxPlayers, onExitClick = onExitClick, onShareClick = onShareClick)
                    // No fallback name is passed, so the banner shows a title only once state.game
                    // is present.
                    LobbyGameHero(state.game, null)
                    // The clipboard is written here in the UI. The event only informs the view
                    // model, and with an empty code, an empty string is copied.
                    RoomCodeCard(
                        code = roomCode,
                        isPublic = isRandom,
                        onCopyClick = {
                            clipboard.setText(AnnotatedString(roomCode))
                            onEventSent(LobbyContract.Event.OnCopyCodeClicked)
                        },
                    )

                    Text(
                        text = "بازیکن‌ها",
                        style = MaterialTheme.typography.titleMedium,
                        color = AppColors.text,
                        fontWeight = FontWeight.Bold,
                        modifier = Modifier.padding(vertical = 12.dp),
                    )
                    SeatGrid(seats = seatSlots, modifier = Modifier.fillMaxWidth())
                }

                // The start rule is applied in LobbyBottomAction using the same memberCount that
                // is shown in the header.
                LobbyBottomAction(
                    isOwner = state.isOwner,
                    filledCount = memberCount,
                    minPlayers = minPlayers,
                    onStartClick = onStartClick,
                )
            }

            // Drawn after the column inside the Box, so snackbars render above the lobby content
            // at the bottom.
            SnackbarHost(
                hostState = snackbar,
                modifier = Modifier.align(Alignment.BottomCenter).padding(16.dp),
                snackbar = { data -> Snackbar(data) },
            )

            // شمارش معکوس شروع بازی
            if (state.showStartCountdown) {
                // Stays composed only while showStartCountdown is true. onFinished sends
                // OnCountdownFinished, and the view model decides what follows.
                LobbyStartCountdown(onFinished = onCountdownFinished)
            }
        }

        // These callbacks are remembered only while the dialog is shown and are dropped when
        // showShare turns false.
        if (state.showShare) {
            val onInviteFriend = remember(this) {
                { friend: FriendDto -> onEventSent(LobbyContract.Event.OnSendInviteToFriend(friend)) }
            }
            val onShareExternal = remember(this) { { onEventSent(LobbyContract.Event.OnShareExternalClicked) } }
            val onShareDismissed = remember(this) { { onEventSent(LobbyContract.Event.OnShareDismissed) } }
            ShareInviteDialog(
                state = state,
                onSendToFriend = onInviteFriend,
                onShareExternal = onShareExternal,
                onDismiss = onShareDismissed,
            )
        }

        // Confirming or dismissing only sends an event. The dialog stays up until the view model
        // clears showExitConfirm.
        if (state.showExitConfirm) {
            val onExitConfirmed = remember(this) { { onEventSent(LobbyContract.Event.OnExitConfirmed) } }
            val onExitDismissed = remember(this) { { onEventSent(LobbyContract.Event.OnExitDismissed) } }
            AppConfirmDialog(
                title = "از اتاق خارج می‌شوی؟",
                message = "اگر خارج شوی، جایگاهت در اتاق آزاد می‌شود.",
                confirmText = "تأیید",
                dismissText = "انصراف",
                onConfirm = onExitConfirmed,
                onDismiss = onExitDismissed,
            )
        }
    }
}

/** Maps a room player to a filled seat; the user id stands in when there is no avatar. */
private fun RoomPlayerDto.toSeat(selfUserId: String?): SeatSlotState.Filled =
    SeatSlotState.Filled(
        avatarUrl ?: userId,
        displayName,
        userId == selfUserId,
        isOwner,
        !isConnected,
    )

/**
 * Places the exit button at the start, the title and seat count in the middle, and share at the
 * end. For example, 3 of 6 seats renders as "3 از 6".
 */
@Composable
private fun LobbyHeader(
    occupied: Int,
    total: Int,
    onExitClick: () -> Unit,
    onShareClick: () -> Unit,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(bottom = 16.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        AppIconPillButton(
            icon = Res.drawable.fi_rr_cross_small,
            onClick = onExitClick,
        )
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            Text(
                text = "اتاق انتظار",
                style = MaterialTheme.typography.titleMedium,
                color = AppColors.text,
            )
            Text(
                text = "$occupied از $total",
                style = MaterialTheme.typography.bodySmall,
                color = AppColors.textSecondary,
            )
        }
        AppIconPillButton(
            icon = Icons.Default.Share,
            onClick = onShareClick,
        )
    }
}

@Composable
private fun RoomCodeCard(
    code: String,
    isPublic: Boolean,
    onCopyClick: () -> Unit,
) {
    // Shows the invite hint with a visibility chip, then the code centered beside a copy button.
    // An empty code leaves that line blank but keeps the button.
    AppGlassSurface(modifier = Modifier.fillMaxWidth()) {
        Column(modifier = Modifier.fillMaxWidth().padding(16.dp)) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    text = "کد اتاق را به دوستانت بده تا بتوانند وارد شوند",
                    style = MaterialTheme.typography.labelSmall,
                    color = AppColors.textSecondary,
                    modifier = Modifier.weight(1f),
                )
                // The chip's text depends only on isPublic, so a room whose visibility is unknown
                // reads as private.
                AppChip(
                    text = if (isPublic) "اتاق عمومی" else "اتاق خصوصی",
                    variant = AppChipVariant.Accent,
                )
            }
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 12.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Center,
            ) {
                Text(
                    text = code,
                    style = MaterialTheme.typography.headlineSmall,
                    fontWeight = FontWeight.ExtraBold,
                    color = AppColors.accent,
                    textAlign = TextAlign.Center,
                )
                // Although it shows the pencil icon, this button only triggers onCopyClick.
                AppIconPillButton(
                    icon = Res.drawable.fi_rr_pencil,
                    onClick = onCopyClick,
                )
            }
        }
    }
}

/**
 * The start button appears only for the owner; everyone else sees a waiting message.
 */
@Composable
private fun LobbyBottomAction(
    isOwner: Boolean,
    filledCount: Int,
    minPlayers: Int,
    onStartClick: () -> Unit,
) {
    // Example: with minPlayers 2, one member disables the button and shows the minimum-players
    // hint, while two or more enable it. The view model should still check this rule itself,
    // because it is applied here only in the UI.
    val canStart = filledCount >= minPlayers
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 12.dp),
    ) {
        if (isOwner) {
            AppPrimaryButton(
                text = "▶ شروع بازی",
                modifier = Modifier.fillMaxWidth(),
                enabled = canStart,
                onClick = onStartClick,
            )
            if (!canStart) {
                Text(
                    text = "حداقل $minPlayers نفر لازم است",
                    style = MaterialTheme.typography.labelSmall,
                    color = AppColors.textSecondary,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 6.dp),
                    textAlign = TextAlign.Center,
                )
            }
        } else {
            Text(
                text = "منتظر شروع توسط صاحب اتاق…",
                style = MaterialTheme.typography.bodyMedium,
                color = AppColors.textSecondary,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 12.dp),
                textAlign = TextAlign.Center,
            )
        }
    }
}

/**
 * The dialog reads friends, sendingTo and sentTo from the state.
 */
@Composable
private fun ShareInviteDialog(
    state: LobbyContract.State,
    onSendToFriend: (FriendDto) -> Unit,
    onShareExternal: () -> Unit,
    onDismiss: () -> Unit,
) {
    // Shows three friend states: null means loading, an empty list means no friends, and otherwise
    // a scrolling list. The external-share and close actions are always shown below.
    AppDialogWindow(
        onDismissRequest = onDismiss,
    ) {
        AppCard(modifier = Modifier.fillMaxWidth()) {
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                Text(
                    text = "دعوت به بازی",
                    style = MaterialTheme.typography.titleMedium,
                    color = AppColors.text,
                    modifier = Modifier.align(Alignment.CenterHorizontally),
                )
                Text(
                    text = "ارسال در چت به دوستانت",
                    style = MaterialTheme.typography.bodySmall,
                    color = AppColors.textSecondary,
                )
                val friends = state.friends
                when {
                    friends == null -> Text(
                        text = "در حال بارگذاری…",
                        style = MaterialTheme.typography.bodySmall,
                        color = AppColors.textSecondary,
                    )
                    friends.isEmpty() -> Text(
                        text = "هنوز دوستی نداری",
                        style = MaterialTheme.typography.bodySmall,
                        color = AppColors.textSecondary,
                    )
                    else -> {
                        // Height is capped at 260dp so a long friend list scrolls inside the
                        // dialog instead of pushing the buttons out of view.
                        LazyColumn(
                            modifier = Modifier.fillMaxWidth().heightIn(max = 260.dp),
                            verticalArrangement = Arrangement.spacedBy(8.dp),
                        ) {
                            // userId is used as the lazy-list key, so each friend in the list must
                            // have a distinct userId.
                            items(friends.size, key = { friends[it].userId }) { index ->
                                ShareInviteFriendItem(index, friends, state, onSendToFriend)
                            }
                        }
                    }
                }
                AppPrimaryButton(
                    text = "اشتراک\u200cگذاری با برنامه\u200cهای دیگر",
                    modifier = Modifier.fillMaxWidth(),
                    onClick = onShareExternal,
                )
                AppTextActionButton(
                    text = "بستن",
                    onClick = onDismiss,
                )
            }
        }
    }
}

/**
 * Draws a 16:7 banner: the cover image if one resolves, a dark bottom gradient, and the game name
 * with its player range and duration on top.
 */
@Composable
private fun LobbyGameHero(
    game: GameDto?,
    fallbackName: String?,
) {
    val heroShape = RoundedCornerShape(24.dp)
    // With no game, no coverKey, or a key that resolves to null, no image is drawn and only the
    // surfaceVariant background shows.
    val classCover = game?.coverKey?.let { resolveGameCover(it) }
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(bottom = 12.dp)
            .aspectRatio(16f / 7f)
            .clip(heroShape)
            .background(AppColors.surfaceVariant),
    ) {
        if (classCover != null) {
            Image(
                painter = painterResource(classCover),
                contentDescription = game?.nameFa,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop,
            )
        }
        // Bottom gradient scrim
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(
                    Brush.verticalGradient(
                        listOf(Color.Transparent, Color.Black.copy(alpha = 0.78f)),
                    ),
                ),
        )
        // Name + facts overlaid at bottom start (RTL → end)
        val gameName = game?.nameFa ?: fallbackName
        // nameFa takes priority over fallbackName. If both are null, no text is drawn and only the
        // scrim remains.
        if (gameName != null) {
            Column(
                modifier = Modifier
                    .align(Alignment.BottomStart)
                    .padding(horizontal = 16.dp, vertical = 12.dp),
            ) {
                Text(
                    text = gameName,
                    style = MaterialTheme.typography.headlineSmall,
                    fontWeight = FontWeight.ExtraBold,
                    color = Color.White,
                )
                // The facts line needs the game itself, so a fallback name alone shows just the
                // title.
                if (game != null) {
                    Text(
                        text = "${game.minPlayers} تا ${game.maxPlayers} بازیکن · حدود ${game.durationMin} دقیقه",
                        style = MaterialTheme.typography.bodySmall,
                        color = Color.White.copy(alpha = 0.85f),
                    )
                }
            }
        }
    }
}
