/*
 * Runs one board match in a locked landscape screen, driven by a MarPeleGameController that is
 * online (a realtime room) or offline depending on the constructor arguments. Content collects the
 * controller's uiState once per recomposition. Changes in its counters (noticeId, stepId, jumpId,
 * diceRollId, turn number) and in controller.isFinished() start LaunchedEffects that play sounds,
 * vibrate and show notices. The same state feeds the square board, the dice animation, the HUD and
 * the roll button. On top of these sit the online chat overlay, a connecting cover and the
 * profile, tutorial, exit and result dialogs, each shown by its own flag.
 */
package ir.braranix.app.features.game.presentation.screen.marpele

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.absoluteOffset
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.lerp
import cafe.adriel.voyager.core.model.rememberScreenModel
import cafe.adriel.voyager.core.annotation.InternalVoyagerApi
import cafe.adriel.voyager.navigator.internal.BackHandler
import ir.braranix.app.core.realtime.RealtimeClient
import ir.braranix.app.coreui.app.LockScreenOrientation
import ir.braranix.app.coreui.app.ScreenOrientationLock
import ir.braranix.app.coreui.component.AppConfirmDialog
import ir.braranix.app.coreui.component.toPersianDigits
import ir.braranix.app.coreui.component.dice.Dice
import ir.braranix.app.coreui.haptics.HapticPattern
import ir.braranix.app.coreui.haptics.rememberVibrator
import ir.braranix.app.coreui.overlay.notification.LocalNotificationController
import ir.braranix.app.coreui.screen.base.BaseSimpleScreen
import ir.braranix.app.coreui.screen.base.ScreenControllers
import ir.braranix.app.coreui.sound.rememberGameLoseSound
import ir.braranix.app.coreui.sound.rememberGameWinSound
import ir.braranix.app.coreui.sound.rememberGuessWrongSound
import ir.braranix.app.coreui.sound.rememberPieceStepSound
import ir.braranix.app.coreui.sound.rememberTreeFanfareSound
import ir.braranix.app.coreui.sound.rememberYourTurnSound
import ir.braranix.app.coreui.sound.TurnPassedSound
import ir.braranix.app.features.game.presentation.chat.BoxScopeChat
import ir.braranix.app.features.game.presentation.chat.GameChatScreenModel
import ir.braranix.app.features.game.presentation.hud.GameHud
import ir.braranix.app.features.game.presentation.hud.HudPlayer
import ir.braranix.app.features.game.presentation.hud.PlayerProfileDialog
import ir.braranix.app.features.game.presentation.screen.mench.MenchArmColors
import ir.braranix.app.features.game.presentation.screen.razjangal.GameBackdrop
import ir.braranix.app.features.game.presentation.screen.razjangal.RollButton
import ir.braranix.app.features.players.presentation.screen.playerProfile.PlayerProfileScreen
import ir.braranix.app.features.settings.data.createFeedbackPrefsStorage
import ir.braranix.app.features.subscription.application.SubscriptionManager
import ir.braranix.app.shared.rooms.RoomPlayerDto
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.koin.compose.koinInject
import kotlin.random.Random
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.ui.unit.sp
import ir.braranix.app.coreui.theme.AppColors
import ir.braranix.app.features.mainshell.presentation.MainShell

/**
 * Dice size while it sits centered; it shrinks to DICE_CORNER_SIZE as it moves to the roll corner.
 */
private val DICE_SIZE = 84.dp
private val DICE_CORNER_SIZE = 44.dp
/**
 * The roll button's box and the screen padding also feed the dice travel math, so the dice ends up
 * lined up with the RollButton padded by SCREEN_PADDING.
 */
private val ROLL_BUTTON_BOX = 104.dp
private val SCREEN_PADDING = 16.dp

/**
 * Leaves the match, then replaces the whole navigation stack with the main shell.
 */
internal suspend fun leaveGameOnline(viewModel: MarPeleGameController, controllers: ScreenControllers) {
    // leave() is awaited before navigating, so the screen stays on the stack until the match has
    // been left; replaceAll then drops every screen, so back cannot return here.
    viewModel.leave()
    controllers.navigation.replaceAll(MainShell())
}

/**
 * Full-screen cover shown while the match is being prepared; once connecting
 * has failed it also offers an exit button.
 */
@Composable
private fun ConnectingCover(failed: Boolean, onExit: () -> Unit) {
    // Filling the screen with the backdrop hides the board and HUD drawn underneath.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(GameBackdrop),
        contentAlignment = Alignment.Center,
    ) {
        Column(
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Text(
                text = if (failed) "اتصال به بازی برقرار نشد" else "در حال آماده‌سازی بازی...",
                color = AppColors.text,
                fontSize = 16.sp,
            )
            if (failed) {
                // The exit button appears only after a failed connection; while still preparing,
                // the cover offers no button.
                TextButton(onClick = onExit) { Text("خروج از بازی") }
            }
        }
    }
}

/**
 * Mar-o-Pele board game screen. Without a room it runs a local match;
 * passing the room ([online]) runs the same UI against the realtime server.
 */
class MarPeleGameScreen(
    private val roomId: String? = null,
    private val players: List<RoomPlayerDto> = emptyList(),
    private val selfUserId: String? = null,
) : BaseSimpleScreen() {

    /**
     * Both roomId and selfUserId are non-null here, which is exactly what Content needs to pick
     * the online controller and enable chat.
     */
    companion object {
        /** Online match against a room, seats from its roster. */
        fun online(
            roomId: String,
            players: List<RoomPlayerDto>,
            selfUserId: String,
        ) = MarPeleGameScreen(roomId, players, selfUserId)
    }

    /**
     * The random suffix gives every instance its own key, so a rematch pushed with
     * replace(MarPeleGameScreen()) gets fresh screen models instead of the finished ones.
     */
    override val key: String = "${this::class.simpleName}-${Random.nextLong()}"

    /** Swipe-back is off; users leave through the leave button or the back press. */
    override val swipeBackEnabled: Boolean = false

    @OptIn(InternalVoyagerApi::class)
    @Composable
    override fun Content(controllers: ScreenControllers) {
        LockScreenOrientation(ScreenOrientationLock.LANDSCAPE)
        // Online needs both roomId and selfUserId; a roomId without a selfUserId still gets the
        // offline model. Tags carry the roomId so different rooms never share a model.
        val controller: MarPeleGameController = if (roomId != null && selfUserId != null) {
            val realtime = koinInject<RealtimeClient>()
            rememberScreenModel(tag = "marpele-online-$roomId") {
                OnlineMarPeleGameViewModel(roomId, selfUserId, players, realtime)
            }
        } else {
            rememberScreenModel(tag = "marpele") { OfflineMarPeleGameViewModel() }
        }
        val state by controller.uiState.collectAsState()
        val scope = rememberCoroutineScope()
        var selectedPlayerId by remember { mutableStateOf<String?>(null) }

        // Chat only runs for online matches.
        val chat = run {
            // Calling composables under this condition is stable because roomId and selfUserId are
            // constructor vals and cannot change between recompositions.
            if (roomId == null || selfUserId == null) return@run null
            val realtime = koinInject<RealtimeClient>()
            rememberScreenModel(tag = "marpele-chat-$roomId") {
                // If the viewer is missing from the roster, a fixed fallback name is used.
                val self = players.find { it.userId == selfUserId }
                val name = self?.displayName ?: "من"
                GameChatScreenModel(
                    roomId,
                    selfUserId,
                    name,
                    controller.avatarOf(selfUserId),
                    realtime,
                )
            }
        }
        // Stays null offline, which later keeps the chat overlay out.
        val chatState = chat?.state?.collectAsState()?.value

        // Free chat needs a subscription; `active` tells the overlay whether
        // the viewer has one.
        val subscriptionManager = koinInject<SubscriptionManager>()
        // Status may be null; the overlay later treats null as allowed, and only an explicit
        // active == false locks free chat.
        val subscriptionStatus by subscriptionManager.status.collectAsState()

        // Online matches are left through the controller; offline ones pop back.
        val leaveGame: () -> Unit = remember(controller, scope, controllers) {
            {
                // The branch follows controller.isOnline, not roomId, so the controller decides
                // how leaving works.
                if (controller.isOnline) {
                    scope.launch { leaveGameOnline(controller, controllers) }
                } else {
                    controllers.navigation.pop()
                }
            }
        }

        var exitDialog by remember { mutableStateOf(false) }

        // First-launch tutorial overlay.
        val tutorialPrefs = remember { createFeedbackPrefsStorage() }
        var tutorialVisible by remember {
            // The prefs are read only once, when this state is first remembered; closing the
            // dialog writes the seen flag, and the help button can reopen it later.
            mutableStateOf(!marPeleTutorialSeen(tutorialPrefs))
        }

        val notifications = LocalNotificationController.current
        // Keyed on noticeId, so the same notice text shown again under a new id is shown again; a
        // null notice shows nothing.
        LaunchedEffect(state.noticeId) { state.notice?.let { notifications.show(it) } }
        // Back asks before leaving the match.
        BackHandler(enabled = true) { exitDialog = true }

        // Step sound for each piece move.
        val pieceStep = rememberPieceStepSound()
        // Keyed on stepId, so each new step id plays one step sound.
        LaunchedEffect(state.stepId) { pieceStep() }

        // Jump cues: fanfare for a climb, wrong-guess sound for a slide.
        val treeFanfare = rememberTreeFanfareSound()
        val guessWrong = rememberGuessWrongSound()
        val haptics = rememberVibrator()
        LaunchedEffect(state.jumpId) {
            // A jumpId of 0 means no jump has happened yet, so entering the screen stays silent.
            // After that, each new id plays one cue chosen by jumpUp.
            if (state.jumpId != 0) {
                if (!state.jumpUp) {
                    guessWrong()
                    haptics(HapticPattern.Error)
                } else if (state.jumpUp) {
                    treeFanfare()
                    haptics(HapticPattern.Success)
                }
            }
        }

        // Turn cues: passes on every turn; your-turn chime + taps only when it
        // actually becomes yours.
        val gameState = state.gameState
        // Read on every recomposition; the effects below that key on it restart when it flips.
        val gameOver = controller.isFinished()
        val currentPlayer = gameState.turn.currentPlayerId
        TurnPassedSound(isMyTurn = currentPlayer == controller.selfId, enabled = !gameOver)
        val yourTurn = rememberYourTurnSound()
        // Keying on the turn number replays the chime even when the same player gets two turns in
        // a row (turn 5 to 6, both self). currentPlayer is the value from the composition that
        // started the effect.
        LaunchedEffect(gameState.turn.number, gameOver) {
            if (!gameOver && currentPlayer == controller.selfId) {
                yourTurn()
                haptics(HapticPattern.ConfirmationGentle)
            }
        }

        // Result cue: fanfare on a win, defeat sound otherwise.
        val winSound = rememberGameWinSound()
        val loseSound = rememberGameLoseSound()
        // ranking() lists the winner first. An empty ranking gives firstOrNull() == null, which
        // never equals selfId, so the lose cue plays.
        LaunchedEffect(gameOver) {
            if (gameOver) {
                val ranking = controller.ranking()
                if (ranking.firstOrNull() == controller.selfId) {
                    winSound()
                    haptics(HapticPattern.Success)
                } else {
                    loseSound()
                    haptics(HapticPattern.Error)
                }
            }
        }

        // Seat colors reuse the Mench palette.
        fun colorOf(id: String): Color {
            // The seat index wraps modulo the palette size; with a 4-color palette, seat 5 would
            // get index 1.
            val colors = MenchArmColors
            return colors[controller.seatOf(id) % colors.size]
        }

        // A node in state.pieceNodes overrides the game-state node for display; a piece missing
        // from that map falls back to its own nodeId. The list is rebuilt only when either source
        // changes.
        val pieces = remember(state.pieceNodes, gameState.pieces) {
            gameState.pieces.map {
                MarPelePieceUi(
                    id = it.id,
                    nodeId = state.pieceNodes[it.id] ?: it.nodeId,
                    seat = controller.seatOf(it.ownerId),
                    isSelf = it.ownerId == controller.selfId,
                )
            }
        }
        val canRoll = controller.canRoll(state)
        val rollerColor = colorOf(currentPlayer)
        val busy = state.isBusy

        // Dice roll animation; keying on `diceRollId` replays it for every roll.
        var rolling by remember(state.diceRollId) { mutableStateOf(false) }
        LaunchedEffect(state.diceRollId) {
            if (state.diceRollId != 0 && !rolling) {
                rolling = true
                delay(760)
                rolling = false
            }
        }
        val rollProgress by animateFloatAsState(
            targetValue = if (rolling) 1f else 0f,
            animationSpec = tween(550),
        )

        Box(modifier = Modifier.fillMaxSize().background(GameBackdrop)) {
            // Full-screen board; the leave button paints over the corner.
            BoxWithConstraints(modifier = Modifier.fillMaxSize()) {
                // The board is kept square, slightly inside the shorter side.
                val side = minOf(maxWidth, maxHeight) - 8.dp
                MarPeleBoardCanvas(
                    pieces = pieces,
                    modifier = Modifier.align(Alignment.Center).size(side),
                )

                // The dice travels from the center into the roll corner while
                // it shrinks to its corner size.
                if (state.diceRollId != 0) {
                    // The size follows rollProgress: 0 gives 84 dp, 0.5 gives 64 dp, 1 gives 44
                    // dp.
                    val diceSize = lerp(DICE_SIZE, DICE_CORNER_SIZE, rollProgress)
                    val rtl = LocalLayoutDirection.current == LayoutDirection.Rtl
                    // absoluteOffset ignores layout direction, but BottomEnd is on the left in
                    // RTL, so the x travel is negated there.
                    val horizontalDirection = if (rtl) -1f else 1f
                    // Travel from the center to the roll button's horizontal center; at 800 dp
                    // width, 400 − 16 − 52 = 332 dp.
                    val travelX = maxWidth / 2f - SCREEN_PADDING - ROLL_BUTTON_BOX / 2f
                    // Places the dice just above the button box; at 400 dp height and progress 1
                    // (44 dp dice), 200 − 16 − 104 − 22 = 58 dp below center.
                    val travelY = maxHeight / 2f - SCREEN_PADDING - ROLL_BUTTON_BOX - diceSize / 2f
                    // The face is the roller's seat color pulled 80% toward a fixed face color;
                    // with no lastRollerId, that fixed color is used as is.
                    val displayColor = state.lastRollerId?.let {
                        lerp(colorOf(it), Color(0xFFFBF7EE), 0.80f)
                    } ?: Color(0xFFFBF7EE)
                    Box(
                        modifier = Modifier
                            .align(Alignment.Center)
                            .absoluteOffset(
                                x = travelX * (horizontalDirection * rollProgress),
                                y = travelY * rollProgress,
                            )
                            .graphicsLayer { alpha = if (busy) 1f else 0f },
                    ) {
                        Dice(
                            value = state.diceValue,
                            rollSignal = state.diceRollId,
                            size = diceSize,
                            faceColor = displayColor,
                        )
                    }
                }
            }

            // score shows the node of the first piece found for the player, with the leading "n"
            // removed and digits localized (for example "n23" becomes "23" in Persian digits). It
            // shows "-" when the player has no piece or its node is unknown.
            val hudPlayers = controller.playerIds.map { id ->
                val pieceNodes = state.pieceNodes
                val pid = gameState.pieces.find { it.ownerId == id }?.id
                val node = pieceNodes[pid]?.removePrefix("n")
                HudPlayer(
                    id = id,
                    name = controller.nameOf(id),
                    avatarId = controller.avatarOf(id),
                    color = colorOf(id),
                    score = node?.let { toPersianDigits(it) } ?: "-",
                    isCurrent = id == currentPlayer && !gameOver,
                    isSelf = id == controller.selfId,
                    timerProgress = if (id == currentPlayer) state.turnTimerProgress else 0f,
                )
            }
            // Exit only opens the confirm dialog; help reopens the tutorial; a player tap sets
            // selectedPlayerId, which shows the profile dialog below.
            GameHud(
                players = hudPlayers,
                onExit = { exitDialog = true },
                onHelp = { tutorialVisible = true },
                onPlayerClick = { selectedPlayerId = it },
            )

            // Roll action in the bottom-end corner.
            if (canRoll) {
                // Shown only when the controller allows rolling. Its bottom-end padding matches
                // the SCREEN_PADDING used in the dice travel math.
                RollButton(
                    onClick = controller::roll,
                    contentDescription = "پرتاب تاس",
                    modifier = Modifier
                        .align(Alignment.BottomEnd)
                        .padding(SCREEN_PADDING),
                )
            }
        }

        // Online chat overlay; absent in offline matches.
        if (chat != null && chatState != null && selfUserId != null) {
            // Free chat is locked only when the status explicitly reports active == false; a tap
            // on a locked control shows the premium prompt.
            BoxScopeChat(
                state = chatState,
                selfUserId = selfUserId,
                onToggle = chat::toggleOpen,
                onClose = chat::close,
                onSend = chat::send,
                onSetMuted = chat::setMuted,
                onOpen = chat::open,
                canFreeChat = subscriptionStatus?.active != false,
                onSendQuick = chat::sendQuick,
                onLockedTap = {
                    subscriptionManager.promptPremium(
                        "برای چت آزاد در بازی اشتراک لازم است. " +
                            "پیام\u200cهای آماده و واکنش\u200cها رایگان\u200cاند.",
                    )
                },
                modifier = Modifier.fillMaxSize(),
            )
        }

        // Connecting / couldn't-reach-server cover.
        if (!state.connected) {
            // Composed after the board and chat, so it covers both until state.connected turns
            // true; its exit reuses leaveGame.
            ConnectingCover(state.connectionFailed, leaveGame)
        }

        // The selection is cleared before pushing the profile, so the dialog is gone when the user
        // navigates back. Stats ids are passed only in online matches.
        selectedPlayerId?.let { id ->
            PlayerProfileDialog(
                name = controller.nameOf(id),
                avatarId = controller.avatarOf(id),
                canViewProfile = controller.canViewProfiles,
                onViewProfile = {
                    selectedPlayerId = null
                    controllers.navigation.push(PlayerProfileScreen(id))
                },
                onDismiss = { selectedPlayerId = null },
                statsUserId = if (controller.isOnline) id else null,
                statsGameId = "mar_o_pele",
            )
        }

        if (tutorialVisible) {
            // The timer page is shown only for online matches; closing records the tutorial as
            // seen so it does not open on its own next time.
            MarPeleTutorialDialog(
                showTimerPage = controller.isOnline,
                onClose = {
                    tutorialVisible = false
                    markMarPeleTutorialSeen(tutorialPrefs)
                },
            )
        }

        // Once the match is over, the result dialog replaces this one even if the exit flag is
        // still set.
        if (exitDialog && !gameOver) {
            AppConfirmDialog(
                title = "از بازی خارج می\u200cشوی؟",
                message = "با خروج، بازی را رها کرده\u200cای و نمی\u200cتوانی برگردی.",
                confirmText = "خروج",
                dismissText = "ادامه\u200cی بازی",
                onConfirm = {
                    exitDialog = false
                    leaveGame()
                },
                onDismiss = { exitDialog = false },
            )
        }
        if (gameOver) {
            val ranking = controller.ranking()
            // The viewer won only when they head the ranking; the message lists every player as a
            // numbered line with localized digits.
            val won = ranking.firstOrNull() == controller.selfId
            AppConfirmDialog(
                title = if (won) "تو برنده شدی!" else "بازی تمام شد",
                message = ranking.mapIndexed { i, id ->
                    toPersianDigits("${i + 1}. ${controller.nameOf(id)}")
                }.joinToString("\n"),
                confirmText = if (controller.isOnline) "بازگشت" else "بازی دوباره",
                dismissText = if (controller.isOnline) "بازگشت" else "خروج",
                onConfirm = {
                    if (controller.isOnline) {
                        // Online, both buttons leave through the controller and return to the main
                        // shell.
                        leaveGame()
                    } else {
                        // Offline rematch: a new no-argument screen gets a new random key, and
                        // with it a new offline model, while this finished screen is replaced on
                        // the stack.
                        controllers.navigation.replace(MarPeleGameScreen())
                    }
                },
                onDismiss = leaveGame,
            )
        }
    }
}
