/*
 * Hosts the Othello match screen and its board drawing. `Content` picks an online or offline
 * controller from the constructor arguments and collects its UI state. It derives a cell-to-owner
 * map from that state and feeds it to the canvas `Board` and the HUD. Side effects such as sounds,
 * the pass toast and the result dialog are keyed on state fields, so they fire when those fields
 * change. Taps on the board go back to `controller.place`. All exits go through one shared leave
 * path: the controller when online, a navigation pop when offline.
 */
package ir.braranix.app.features.game.presentation.screen.othello

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import cafe.adriel.voyager.core.model.rememberScreenModel
import cafe.adriel.voyager.core.annotation.InternalVoyagerApi
import cafe.adriel.voyager.navigator.internal.BackHandler

import ir.braranix.app.core.realtime.RealtimeClient
import ir.braranix.app.coreui.app.LockScreenOrientation
import ir.braranix.app.coreui.app.ScreenOrientationLock
import ir.braranix.app.coreui.component.AppConfirmDialog
import ir.braranix.app.coreui.component.toPersianDigits
import ir.braranix.app.coreui.overlay.notification.LocalNotificationController
import ir.braranix.app.coreui.screen.base.BaseSimpleScreen
import ir.braranix.app.coreui.screen.base.ScreenControllers
import ir.braranix.app.coreui.sound.TurnPassedSound
import ir.braranix.app.coreui.sound.rememberGameLoseSound
import ir.braranix.app.coreui.sound.rememberGameWinSound
import ir.braranix.app.coreui.sound.rememberPieceStepSound
import ir.braranix.app.coreui.sound.rememberYourTurnSound
import ir.braranix.app.features.game.presentation.chat.BoxScopeChat
import ir.braranix.app.features.game.presentation.chat.GameChatScreenModel
import ir.braranix.app.features.game.presentation.hud.GameHud
import ir.braranix.app.features.game.presentation.hud.HudPlayer
import ir.braranix.app.features.game.presentation.hud.PlayerProfileDialog
import ir.braranix.app.features.game.presentation.screen.razjangal.GameBackdrop
import ir.braranix.app.features.players.presentation.screen.playerProfile.PlayerProfileScreen
import ir.braranix.app.features.settings.data.createFeedbackPrefsStorage
import ir.braranix.app.features.subscription.application.SubscriptionManager
import ir.braranix.app.shared.engine.games.othello.OthelloLogic
import ir.braranix.app.shared.rooms.RoomPlayerDto

import kotlin.comparisons.minOf
import kotlin.random.Random

import kotlinx.coroutines.launch

import org.koin.compose.koinInject
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.sp
import ir.braranix.app.coreui.theme.AppColors

/** Othello game screen.
 *  Construct with a `roomId` and `selfUserId` for an online match; otherwise
 *  the game is played offline.
 */
class OthelloGameScreen(
    private val roomId: String? = null,
    private val players: List<RoomPlayerDto> = emptyList(),
    private val selfUserId: String? = null,
) : BaseSimpleScreen() {

    /**
     * A random suffix gives every instance its own key, so screen models remembered under this
     * screen are not shared with another instance, such as the fresh one pushed by "play again".
     */
    override val key: String = "${this::class.simpleName}-${Random.nextLong()}"
    /**
     * Swipe-back stays off, so leaving goes only through the back handler, the HUD exit button or
     * the dialogs below.
     */
    override var swipeBackEnabled: Boolean = false
        private set

    @OptIn(InternalVoyagerApi::class)
    @Composable
    override fun Content(controllers: ScreenControllers) {
        // Othello is landscape-only.
        LockScreenOrientation(ScreenOrientationLock.LANDSCAPE)

        // Online mode needs both `roomId` and `selfUserId`; if either is missing, the offline
        // model is used even when players were passed in.
        val controller: OthelloGameController = if (roomId != null && selfUserId != null) {
            val realtime = koinInject<RealtimeClient>()
            // The tag includes the room id, so different rooms never share a view model.
            rememberScreenModel(tag = "othello-online-$roomId") {
                OnlineOthelloGameViewModel(roomId, selfUserId, players, realtime)
            }
        } else {
            rememberScreenModel(tag = "othello") { OfflineOthelloGameViewModel() }
        }
        // Holds a Compose `State`; reading `.value` inside this function is what makes it
        // recompose on every new UI state.
        val state = controller.uiState.collectAsState()
        val scope = rememberCoroutineScope()

        // Shared exit path: online games leave through the controller,
        // offline games simply pop the screen.
        val onLeaveGame: () -> Unit = {
            if (controller.isOnline) {
                // Runs in the composition's coroutine scope, which is cancelled if this screen
                // leaves composition.
                scope.launch { leaveGame(controller, controllers) }
            } else {
                controllers.navigation.pop()
            }
        }
        // Online chat model (null offline).
        val chatModel = if (roomId != null && selfUserId != null) {
            val realtime = koinInject<RealtimeClient>()
            rememberScreenModel(tag = "othello-chat-$roomId") {
                // Falls back to a fixed Persian label when the self user is not found in
                // `players`.
                val selfDto = players.firstOrNull { it.userId == selfUserId }
                GameChatScreenModel(
                    roomId, selfUserId, selfDto?.displayName ?: "من",
                    controller.avatarOf(selfUserId), realtime,
                )
            }
        } else null
        // This is called only when `chatModel` exists; both depend on constructor values, so the
        // composable call order stays stable across recompositions.
        val chatState = chatModel?.state?.collectAsState()?.value
        val subscriptionManager = koinInject<SubscriptionManager>()
        // Nullable status; see `canFreeChat` below for how null is treated.
        val premiumStatus by subscriptionManager.status.collectAsState()
        val notify = LocalNotificationController.current

        var showExitDialog by remember { mutableStateOf(false) }
        var profilePlayerId by remember { mutableStateOf<String?>(null) }
        val feedbackStorage = remember { createFeedbackPrefsStorage() }
        // The tutorial starts open only if storage says it has not been seen yet.
        var showTutorial by remember {
            mutableStateOf(!othelloTutorialSeen(feedbackStorage))
        }

        // Hardware back asks for confirmation before leaving.
        BackHandler(enabled = true) { showExitDialog = true }

        // Movement sound whenever the piece count changes.
        val pieceStepSound = rememberPieceStepSound()
        // Keyed on the disc count, so the sound plays when discs are added, not when they are
        // flipped. It also fires once on first composition if the board already has pieces.
        LaunchedEffect(state.value.gameState.pieces.size) {
            if (state.value.gameState.pieces.isNotEmpty()) pieceStepSound()
        }

        // Pass toast, shown whenever a new pass is reported.
        LaunchedEffect(state.value.passId) {
            // A `passId` of 0 means no pass has been reported, so nothing is shown on entry.
            if (state.value.passId == 0) return@LaunchedEffect
            val names = controller.passedIds().joinToString("، ") { controller.nameOf(it) }
            // Names of everyone who passed are joined with a Persian comma; online, the verb gets
            // a plural suffix.
            notify.show("$names مجبور شد${if (controller.isOnline) "ند" else ""} پاس بدهد")
        }

        // Win/lose sound, played once when the match ends.
        val gameWinSound = rememberGameWinSound()
        val gameLoseSound = rememberGameLoseSound()
        LaunchedEffect(state.value.finished) {
            if (state.value.finished) {
                // A draw or any ranking not led by self counts as a loss here, so draws play the
                // lose sound.
                val won = !controller.isDraw() && controller.ranking().firstOrNull() == controller.selfId
                if (won) gameWinSound() else gameLoseSound()
            }
        }

        TurnPassedSound(
            state.value.gameState.turn.currentPlayerId == controller.selfId,
            !state.value.finished,
        )

        // Your-turn cue — checked once per turn number or when the game ends.
        val yourTurnSound = rememberYourTurnSound()
        // Re-runs when the turn number or the finished flag changes; the cue plays only while the
        // game is live and self is the current player.
        LaunchedEffect(state.value.gameState.turn.number, state.value.finished) {
            if (!state.value.finished && state.value.gameState.turn.currentPlayerId == controller.selfId) {
                yourTurnSound()
            }
        }

        // Owner of each board cell, rebuilt when the game state changes.
        val gameState = state.value.gameState
        // Recomputed only when `gameState` changes; keys are the parsed (row, column) pairs that
        // `Board` and the HUD counts look up.
        val ownersByNodeId = remember(gameState) {
            state.value.gameState.pieces.associate { OthelloLogic.parseNode(it.nodeId) to it.ownerId }
        }
        val currentId = state.value.gameState.turn.currentPlayerId

        // Self is always shown with the dark seat colour and every other player with white,
        // matching the disc colours in `Board`.
        fun colorOf(id: String) =
            if (id == controller.selfId) SeatBlack else DiscWhite

        // Full-screen backdrop behind the board and the HUD.
        Box(modifier = Modifier.fillMaxSize().background(GameBackdrop)) {
            BoxWithConstraints(modifier = Modifier.fillMaxSize()) {
                // Square board with a small margin.
                val boardSize = minOf(maxWidth, maxHeight) - 8.dp
                Board(
                    owners = ownersByNodeId,
                    selfId = controller.selfId,
                    hints = state.value.hints,
                    lastMove = state.value.lastMove,
                    onTap = controller::place,
                    modifier = Modifier.align(Alignment.Center).size(boardSize),
                )
            }
            // Top HUD with each player's piece count.
            val hudPlayers = controller.playerIds.map { id ->
                val count = ownersByNodeId.values.count { it == id }
                // The score is the number of cells this player owns in the owner map. Only self
                // gets a turn-timer value; others get 0.
                HudPlayer(
                    id = id,
                    name = controller.nameOf(id),
                    avatarId = controller.avatarOf(id),
                    color = colorOf(id),
                    score = count.toString().toPersianDigits(),
                    isCurrent = id == currentId && !state.value.finished,
                    isSelf = id == controller.selfId,
                    timerProgress = if (id == controller.selfId) state.value.turnTimerProgress else 0f,
                )
            }
            // Drawn after the board inside the same `Box`, so the HUD sits on top of it.
            GameHud(
                players = hudPlayers,
                onExit = { showExitDialog = true },
                onHelp = { showTutorial = true },
                onPlayerClick = { profilePlayerId = it },
            )
        }
        // In-game chat, online matches only.
        if (chatModel != null && chatState != null && selfUserId != null) {
            // Free chat is locked only when the status is present and explicitly inactive. A null
            // status counts as allowed.
            BoxScopeChat(
                state = chatState, selfUserId = selfUserId,
                onToggle = chatModel::toggleOpen, onClose = chatModel::close,
                onSend = chatModel::send, onSetMuted = chatModel::setMuted,
                onOpen = chatModel::open,
                canFreeChat = premiumStatus?.active != false,
                onSendQuick = chatModel::sendQuick,
                onLockedTap = {
                    subscriptionManager.promptPremium(
                        "برای چت آزاد در بازی اشتراک لازم است. پیام\u200cهای آماده و واکنش\u200cها رایگان\u200cاند.",
                    )
                },
                modifier = Modifier.fillMaxSize(),
            )
        }
        // Player profile — tapping an avatar in the HUD.
        profilePlayerId?.let { pid ->
            PlayerProfileDialog(
                name = controller.nameOf(pid),
                avatarId = controller.avatarOf(pid),
                canViewProfile = false,
                onViewProfile = {
                    profilePlayerId = null
                    controllers.navigation.push(PlayerProfileScreen(pid))
                },
                onDismiss = { profilePlayerId = null },
                // Only online matches pass the player id on.
                statsUserId = if (controller.isOnline) pid else null,
                statsGameId = "othello",
            )
        }
        // Cover shown until connected; offers a way back if connecting fails.
        if (!state.value.connected) {
            // Placed after the board and HUD, so this opaque cover hides them until the state
            // reports a connection.
            ConnectingCover(failed = state.value.connectionFailed, onExit = onLeaveGame)
        }
        // Tutorial — shown until marked seen; the HUD's help button reopens it.
        if (showTutorial) {
            OthelloTutorialDialog(
                onClose = {
                    showTutorial = false
                    markOthelloTutorialSeen(feedbackStorage)
                },
            )
        }

        // Exit confirm — only while the game is still running.
        if (showExitDialog && !state.value.finished) {
            // Confirming closes the dialog before running the shared leave path.
            AppConfirmDialog(
                title = "از بازی خارج می\u200cشوی؟",
                message = "با خروج، بازی را رها کرده\u200cای.",
                confirmText = "خروج",
                dismissText = "ادامه\u200cی بازی",
                onConfirm = { showExitDialog = false; onLeaveGame() },
                onDismiss = { showExitDialog = false },
            )
        }

        if (state.value.finished) {
            // Both counts come straight from the pieces list, not from the owner map.
            val myPieces = state.value.gameState.pieces.count { it.ownerId == controller.selfId }
            val oppPieces = state.value.gameState.pieces.count { it.ownerId == controller.opponentId }
            // A draw is checked first, then whether self heads the ranking; anything else is a
            // loss.
            val title = when {
                controller.isDraw() -> "مساوی شد!"
                controller.ranking().first() == controller.selfId -> "تو برنده شدی!"
                else -> "باختی!"
            }
            AppConfirmDialog(
                title = title,
                message = ("تو $myPieces - ${if (controller.isOnline) controller.nameOf(controller.opponentId) else "آرش"} $oppPieces").toPersianDigits(),
                confirmText = if (controller.isOnline) "بازگشت" else "بازی دوباره",
                dismissText = if (controller.isOnline) "بازگشت" else "خروج",
                onConfirm = {
                    if (controller.isOnline) {
                        onLeaveGame()
                    } else {
                        // Replaces this screen with a new offline instance, whose new key gives it
                        // a fresh offline model.
                        controllers.navigation.replace(OthelloGameScreen())
                    }
                },
                onDismiss = onLeaveGame,
            )
        }
    }

    companion object {
        /**
         * Builds an online screen; all three values are non-null, so `Content` takes the online
         * branch.
         */
        fun online(
            roomId: String,
            players: List<RoomPlayerDto>,
            selfUserId: String,
        ) = OthelloGameScreen(roomId, players, selfUserId)
    }
}

/**
 * Board colours; the disc colours are keyed to ownership in `Board`, and the two internal ones are
 * also used by the HUD.
 */
private val BoardGreen = Color(0xFF1E7A3C)
private val GridLine = Color(0xFF0F4D25)
private val DiscBlack = Color(0xFF181818)
internal val DiscWhite = Color(0xFFF7F4EC)
internal val SeatBlack = Color(0xFF3A3A3A)
private val SCREEN_PADDING = 16.dp
/**
 * Board side length, taken from the shared game logic so drawing, tap mapping and rules agree.
 */
private const val GRID = OthelloLogic.SIZE

@Composable
private fun Board(
    owners: Map<Pair<Int, Int>, String>,
    selfId: String,
    hints: Set<Pair<Int, Int>>,
    lastMove: Pair<Int, Int>?,
    onTap: (r: Int, c: Int) -> Unit,
    modifier: Modifier,
) {
    // با rememberUpdatedState همیشه نسخهٔ تازهٔ لاندا خوانده می‌شود.
    val currentOnTap by rememberUpdatedState(onTap)
    // Every (row, column) pair in row-major order: GRID×GRID entries in total.
    val cells = (0 until GRID).flatMap { r -> (0 until GRID).map { c -> r to c } }
    // One colour animation per cell, called in the same fixed order on every composition. Empty
    // cells target transparent, so a new disc fades in from nothing over 350 ms.
    val fades = cells.associateWith { cell ->
        val owner = owners[cell]
        animateColorAsState(
            targetValue = when (owner) {
                null -> Color.Transparent
                selfId -> DiscBlack
                else -> DiscWhite
            },
            animationSpec = tween(350),
        ).value
    }
    Canvas(
        modifier = modifier.pointerInput(Unit) {
            detectTapGestures { p ->
                val step = size.width / GRID.toFloat()
                val c = (p.x / step).toInt()
                val r = (p.y / step).toInt()
                // Drops taps whose division lands outside the grid, such as a touch on the far
                // edge giving index GRID.
                if (r in 0 until GRID && c in 0 until GRID) currentOnTap(r, c)
            }
        },
    ) {
        // The same step formula as the tap handler, so drawn cells and tap targets line up.
        val step = size.width / GRID.toFloat()
        drawRoundRect(color = BoardGreen, size = size, cornerRadius = CornerRadius(12f))
        // The range is inclusive, giving GRID+1 lines on each axis so the outer border is drawn
        // too.
        for (i in 0..GRID) {
            val o = i * step
            drawLine(GridLine, Offset(o, 0f), Offset(o, size.height), strokeWidth = 2f)
            drawLine(GridLine, Offset(0f, o), Offset(size.width, o), strokeWidth = 2f)
        }
        for (r in 0 until GRID) {
            for (c in 0 until GRID) {
                // The centre of cell (r, c); for example, with step 100, cell (0, 2) is centred at
                // (250, 50).
                val center = Offset((c + 0.5f) * step, (r + 0.5f) * step)
                val fade = fades.getValue(r to c)
                // Skips empty cells. A disc that is still fading has a non-transparent colour, so
                // it is drawn during the animation.
                if (fade != Color.Transparent) {
                    // سایهٔ نرم زیر مهره حجم می‌دهد
                    drawCircle(
                        Color(0x55000000),
                        step * 0.4f,
                        center + Offset(0f, step * 0.03f),
                    )
                    // A radius of 0.4 of the step leaves a margin between the disc and the grid
                    // lines.
                    drawCircle(fade, step * 0.4f, center)
                }
                if ((r to c) in hints) {
                    // A small translucent dot marks each cell in `hints`.
                    drawCircle(Color(0x66FFFFFF), step * 0.10f, center)
                }
                if (lastMove == (r to c)) {
                    // A highlight frame inset by 3 px on each side, so the 4 px stroke stays
                    // inside the cell.
                    drawRoundRect(
                        color = Color(0xFFFFC107),
                        topLeft = Offset(c * step + 3f, r * step + 3f),
                        size = Size(step - 6f, step - 6f),
                        cornerRadius = CornerRadius(6f),
                        style = Stroke(width = 4f),
                    )
                }
            }
        }
    }
}

@Composable
private fun ConnectingCover(failed: Boolean, onExit: () -> Unit) {
    // An opaque backdrop over the whole screen, so nothing behind it shows.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(GameBackdrop),
        contentAlignment = Alignment.Center,
    ) {
        Column(
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(
                if (failed) "اتصال به بازی برقرار نشد" else "در حال آماده\u200cسازی بازی...",
                color = AppColors.text,
                fontSize = 16.sp,
            )
            // The exit button appears only after connecting has failed; while still connecting
            // there is no way out from this cover.
            if (failed) {
                TextButton(onClick = onExit) { Text("خروج", color = AppColors.accent) }
            }
        }
    }
}
