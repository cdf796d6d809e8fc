/*
 * Runs a Dots and Boxes match in Compose on a 7×7 grid of dots. An online controller is used when
 * both a room id and a user id are given, otherwise an offline one. Its ui state is collected
 * once, and the edge and box owners derived from it feed both the Canvas board and the HUD chips.
 * Taps on the board are matched to the midpoint of the nearest unclaimed edge and passed to the
 * controller's draw. State changes trigger sounds through LaunchedEffect keys, and the chat,
 * connecting cover, tutorial, exit and game-over overlays are composed after the board, so each
 * later one draws on top.
 */
package ir.braranix.app.features.game.presentation.screen.dotsandboxes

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
import ir.braranix.app.coreui.screen.base.BaseSimpleScreen
import ir.braranix.app.coreui.screen.base.ScreenControllers
import ir.braranix.app.coreui.sound.rememberGameLoseSound
import ir.braranix.app.coreui.sound.rememberGameWinSound
import ir.braranix.app.coreui.sound.rememberPieceStepSound
import ir.braranix.app.coreui.sound.rememberYourTurnSound
import ir.braranix.app.coreui.sound.TurnPassedSound
import ir.braranix.app.features.game.presentation.chat.BoxScopeChat
import ir.braranix.app.features.game.presentation.chat.GameChatScreenModel
import ir.braranix.app.features.game.presentation.hud.GameHud
import ir.braranix.app.features.game.presentation.hud.HudPlayer
import ir.braranix.app.features.game.presentation.screen.razjangal.GameBackdrop
import ir.braranix.app.features.settings.data.createFeedbackPrefsStorage
import ir.braranix.app.features.subscription.application.SubscriptionManager
import ir.braranix.app.shared.engine.games.dotsandboxes.DotsAndBoxesLogic
import ir.braranix.app.shared.rooms.RoomPlayerDto

import kotlin.random.Random

import kotlinx.coroutines.launch

import org.koin.compose.koinInject
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.sp
import ir.braranix.app.coreui.theme.AppColors

// Dots and Boxes game screen in landscape: the board is centred on the screen's shorter axis and
// the seats are HUD chips. Offline or online is chosen by the constructor args.
class DotsAndBoxesGameScreen(
    private val roomId: String? = null,
    private val players: List<RoomPlayerDto> = emptyList(),
    private val selfUserId: String? = null,
) : BaseSimpleScreen() {

    // Unique key per screen instance.
    override val key: String = "${this::class.simpleName}-${Random.nextLong()}"

    // Swipe-back is disabled for this screen; the system back button opens the exit dialog below.
    override val swipeBackEnabled: Boolean = false

    @OptIn(InternalVoyagerApi::class)
    @Composable
    override fun Content(controllers: ScreenControllers) {
        // The landscape lock covers every composition of this screen, including the connecting
        // cover and the dialogs.
        LockScreenOrientation(ScreenOrientationLock.LANDSCAPE)

        // If either roomId or selfUserId is null the offline model is used, even when players were
        // passed.
        val controller: DotsAndBoxesGameController =
            if (roomId != null && selfUserId != null) {
                val client = koinInject<RealtimeClient>()
                // Tagged by room so each room gets its own model.
                rememberScreenModel(tag = "dots-online-$roomId") {
                    OnlineDotsAndBoxesGameViewModel(roomId, selfUserId, players, client)
                }
            } else rememberScreenModel(tag = "dots_and_boxes") { OfflineDotsAndBoxesGameViewModel() }

        // Every read of state below recomposes on each emission, so the sounds, board and dialogs
        // all follow this one flow.
        val state by controller.uiState.collectAsState()
        val scope = rememberCoroutineScope()

        // Chat — online rooms only; null offline.
        val chatModel = if (roomId != null && selfUserId != null) {
            val client = koinInject<RealtimeClient>()
            rememberScreenModel(tag = "dots-chat-$roomId") {
                // If self is missing from the lobby list, the display name falls back to the fixed
                // label, while the avatar still comes from the controller.
                val me = players.firstOrNull { it.userId == selfUserId }
                GameChatScreenModel(
                    roomId,
                    selfUserId,
                    me?.displayName ?: "من",
                    controller.avatarOf(selfUserId),
                    client,
                )
            }
        } else null
        // Offline this stays null, and that null is what keeps the chat overlay out of the tree.
        val chatState = chatModel?.state?.collectAsState()?.value

        // Free chat needs a subscription.
        val subscriptionManager = koinInject<SubscriptionManager>()
        // A null status counts as allowed below, because canFreeChat is false only when the status
        // reports active == false.
        val subscriptionStatus by subscriptionManager.status.collectAsState()

        // Online: leave the room, then pop; offline: just pop.
        fun onLeave() {
            // Online, the pop runs after the suspending leave returns, so if leave throws the
            // screen is not popped.
            if (controller.isOnline) scope.launch { controller.leave(); controllers.navigation.pop() } else controllers.navigation.pop()
        }
        // Back asks to confirm leaving.
        var showExitDialog by remember { mutableStateOf(false) }

        // How-to sheet: shown automatically until it has been seen once; re-openable from the HUD.
        val feedbackStorage = remember { createFeedbackPrefsStorage() }
        // The seen flag is read once, when the state is first remembered; it is written only when
        // the tutorial dialog closes.
        var showTutorial by remember { mutableStateOf(!dotsTutorialSeen(feedbackStorage)) }
        // Back stays enabled after the game ends, but the exit dialog is gated on !finished, so
        // from then on the game-over dialog is the only way out.
        BackHandler(enabled = true) { showExitDialog = true }

        val playPieceSound = rememberPieceStepSound()
        val gameWinSound = rememberGameWinSound()
        val gameLoseSound = rememberGameLoseSound()
        val playYourTurnSound = rememberYourTurnSound()
        // Keyed on the piece count, so this runs once per placed piece; a null lastEdge, as on
        // first composition, plays nothing.
        LaunchedEffect(state.gameState.pieces.size) {
            if (state.lastEdge != null) playPieceSound()
        }
        // The first composition with finished == false does nothing; a draw is checked before the
        // ranking, so it plays neither sound.
        LaunchedEffect(state.finished) {
            if (state.finished) {
                if (controller.isDraw()) { /* draw → neither win nor lose */ }
                else if (controller.ranking().first() == controller.selfId) gameWinSound()
                else gameLoseSound()
            }
        }
        // Chime when it becomes your turn.
        TurnPassedSound(isMyTurn = state.gameState.turn.currentPlayerId == controller.selfId, enabled = !state.finished)
        // Re-runs when the turn number or finished changes, so a new turn number that still names
        // self, or a move straight back to self, plays the chime again.
        LaunchedEffect(state.gameState.turn.number, state.finished) {
            if (!state.finished && state.gameState.turn.currentPlayerId == controller.selfId) playYourTurnSound()
        }

        // Edge owners by nodeId; box owners from the engine.
        val edges = remember(state.gameState) {
            // Only pieces whose nodeId is an edge are kept, and each of them is expected to carry
            // an owner; the map is rebuilt only when the gameState object changes.
            state.gameState.pieces
                .filter { DotsAndBoxesLogic.isEdge(it.nodeId) }
                .associate { it.nodeId to it.ownerId!! }
        }
        val boxes = remember(state.gameState) { DotsAndBoxesLogic.boxOwners(state.gameState) }
        val currentTurn = state.gameState.turn.currentPlayerId

        // Every id other than self maps to BotColor, so with more than two players all opponents
        // share one colour.
        fun colorOf(id: String) = if (id == controller.selfId) SelfColor else BotColor

        Box(modifier = Modifier.fillMaxSize().background(brush = GameBackdrop)) {
            // Board fills the screen's shorter axis, centred.
            BoxWithConstraints(modifier = Modifier.fillMaxSize()) {
                // The board is a square on the shorter axis, less 8dp; for example, an 800×360 dp
                // window gives a 352 dp board.
                val side = minOf(maxWidth, maxHeight) - 8.dp
                // Each tap is handed straight to controller.draw with the edge's nodeId.
                Board(
                    edgeOwners = edges,
                    boxOwners = boxes,
                    selfId = controller.selfId,
                    lastEdge = state.lastEdge,
                    onTapEdge = controller::draw,
                    modifier = Modifier.align(Alignment.Center).size(side),
                )
            }

            // HUD chips: name, avatar, box count and turn highlight; your own chip carries the turn timer.
            val hudPlayers = controller.playerIds.map { id ->
                HudPlayer(id, controller.nameOf(id), controller.avatarOf(id), colorOf(id), boxes.values.count { it == id }.toString().toPersianDigits(), isCurrent = id == currentTurn && !state.finished, timerProgress = state.turnTimerProgress.takeIf { id == controller.selfId } ?: 0f)
            }
            // The exit button opens the same confirm dialog as back; help reopens the tutorial
            // without clearing its seen flag.
            GameHud(players = hudPlayers, onExit = { showExitDialog = true }, onHelp = { showTutorial = true })
        }

        // Chat over the board.
        if (chatModel != null && chatState != null && selfUserId != null) {
            // Composed after the board Box, so the chat lies over the board and HUD.
            BoxScopeChat(
                state = chatState,
                selfUserId = selfUserId,
                onToggle = chatModel::toggleOpen,
                onClose = chatModel::close,
                onSend = chatModel::send,
                onSetMuted = chatModel::setMuted,
                onOpen = chatModel::open,
                canFreeChat = subscriptionStatus?.active != false,
                onSendQuick = chatModel::sendQuick,
                onLockedTap = {
                    subscriptionManager.promptPremium("برای چت آزاد در بازی اشتراک لازم است. پیام‌های آماده و واکنش‌ها رایگان‌اند.")
                },
                modifier = Modifier.fillMaxSize(),
            )
        }

        // Composed after the chat, so while not connected the cover hides both; its exit button
        // appears only once the connection has failed.
        if (!state.connected) ConnectingCover(state.connectionFailed, ::onLeave)

        // ── How-to sheet ──
        if (showTutorial) {
            // The seen flag is persisted only here, so closing the dialog is what stops it from
            // appearing automatically next time.
            DotsAndBoxesTutorialDialog(onClose = {
                showTutorial = false
                markDotsTutorialSeen(feedbackStorage)
            })
        }

        // ── Exit dialog ──
        if (showExitDialog && !state.finished) {
            // Once the game has finished this dialog is suppressed, even if showExitDialog is
            // still true.
            AppConfirmDialog(
                title = "از بازی خارج می‌شوی؟",
                message = "با خروج، بازی را رها کرده‌ای.",
                confirmText = "خروج",
                dismissText = "ادامه‌ی بازی",
                onConfirm = { showExitDialog = false; onLeave() },
                onDismiss = { showExitDialog = false },
            )
        }

        // ── Game-over dialog: result + Play again + Exit ──
        if (state.finished) {
            // A draw is tested first, so ranking().first() decides win or loss only when the
            // result is not a draw.
            val headline = when {
                controller.isDraw() -> "مساوی شد!"
                controller.ranking().first() == controller.selfId -> "تو برنده شدی!"
                else -> "باختی!"
            }
            // Players are listed in playerIds order, not ranked, as "name score" pairs joined by "
            // - ", with digits turned into Persian digits.
            val ranking = controller.playerIds
                .joinToString(" - ") { "${controller.nameOf(it)} ${controller.score(it)}" }
                .toPersianDigits()
            // Online, both buttons leave the room; offline, confirm replaces this screen with a
            // fresh no-arg instance, whose new random key gives it new screen models.
            AppConfirmDialog(
                title = headline,
                message = ranking,
                // Online: "return" leaves the room; offline: "play again".
                confirmText = if (controller.isOnline) "بازگشت" else "بازی دوباره",
                dismissText = if (controller.isOnline) "بازگشت" else "خروج",
                onConfirm = {
                    if (controller.isOnline) { onLeave() }
                    else controllers.navigation.replace(DotsAndBoxesGameScreen())
                },
                onDismiss = { onLeave() },
            )
        }
    }

    /**
     * Passing all three arguments makes Content choose the online model and the chat.
     */
    companion object {
        // Online entry: the lobby's players and your user id.
        fun online(roomId: String, players: List<RoomPlayerDto>, selfUserId: String) =
            DotsAndBoxesGameScreen(roomId, players, selfUserId)
    }
}

/**
 * The board background, painted as a rounded rectangle under everything else on the Canvas.
 */
private val BoardPaper = Color(0xFFF7F1E3)   // warm paper
private val DotColor = Color(0xFF3B3B3B)     // dark ink dots

/** The point of dot (r, c) given a square side length [s] (column from x, row from y). */
private fun boardDot(s: Float, r: Int, c: Int): Offset {
    // Each dot sits at the centre of one of seven cells; with s = 700, cell = 100, so dot (2,3)
    // sits at (350, 250).
    val cell = s / 7f
    val offset = cell / 2f
    return Offset(c * cell + offset, r * cell + offset)
}

@Composable
internal fun Board(
    edgeOwners: Map<String, String>,
    boxOwners: Map<Pair<Int, Int>, String>,
    selfId: String,
    lastEdge: String?,
    onTapEdge: (String) -> Unit,
    modifier: Modifier,
) {
    Canvas(
        modifier = modifier.pointerInput(edgeOwners) {
            detectTapGestures { tap ->
                val s = size.width.toFloat()
                val cell = s / 7f
                // Hit-test only the unclaimed edges, at their exact centers — so a tap
                // near a solid line is inert rather than "snapping" to the nearest edge.
                val nearest = DotsAndBoxesLogic.allEdges
                    .filter { it !in edgeOwners }
                    .map { e ->
                        val m = segment(s, e).let { (a, b) ->
                            Offset((a.x + b.x) / 2f, (a.y + b.y) / 2f)
                        }
                        // Measures the distance from the tap to the midpoint of each open edge.
                        e to (m - tap).getDistance()
                    }
                    .minByOrNull { it.second }
                // A tap must land within half a cell of a midpoint: with cell = 100, within 50 px.
                // Adjacent horizontal and vertical midpoints are about 70.7 px apart, so the
                // circles overlap and minBy picks the closer one.
                if (nearest != null && nearest.second < cell * 0.5f) onTapEdge(nearest.first)
            }
        }
    ) {
        // The width is taken as the side, since the caller sizes this Canvas as a square.
        val s = size.width
        val cell = s / 7f
        drawRoundRect(BoardPaper, size = size, cornerRadius = CornerRadius(16f, 16f))

        // Soft owner tint for captured boxes, behind the lines.
        boxOwners.forEach { (rc, owner) ->
            val origin = boardDot(s, rc.first, rc.second)
            // A box is keyed by its top-left dot and spans one cell from there, tinted at 35%
            // alpha before the lines are drawn so the lines stay visible.
            drawRect(
                tint(selfId, owner).copy(alpha = 0.35f),
                topLeft = origin,
                size = Size(cell, cell)
            )
        }
        // Edges: pale stub when open (tappable), solid colored when owned; last placed bolder.
        DotsAndBoxesLogic.allEdges.forEach { e ->
            val (a, b) = segment(s, e)
            val owner = edgeOwners[e]
            // An open edge is drawn as a thin stub, 0.08 of a cell wide, marking a tappable slot.
            if (owner == null) {
                drawLine(
                    HintLine,
                    a,
                    b,
                    strokeWidth = cell * 0.08f,
                    cap = StrokeCap.Round
                )
            } else {
                // The last placed edge is drawn bolder; with cell = 100 it is 17 px wide against
                // 12 px for other owned edges.
                val w = if (e == lastEdge) cell * 0.17f else cell * 0.12f
                drawLine(tint(selfId, owner), a, b, strokeWidth = w, cap = StrokeCap.Round)
            }
        }
        // Dots on top.
        for (r in 0..6) for (c in 0..6) drawCircle(
            DotColor,
            radius = cell * 0.09f,
            center = boardDot(s, r, c)
        )
    }
}

/**
 * Maps an edge id to its two end dots using the (r, c) from parse.
 */
private fun segment(s: Float, e: String): Pair<Offset, Offset> {
    val (r, c) = DotsAndBoxesLogic.parse(e)
    val horizontal = e.startsWith("h")
    val a = boardDot(s, r, c)
    // An "h" prefix runs right to the next column, anything else runs down to the next row;
    // horizontal (2,3) joins dot (2,3) to dot (2,4).
    val b = if (horizontal) boardDot(s, r, c + 1) else boardDot(s, r + 1, c)
    return a to b
}

/**
 * Also used by the HUD chips through colorOf, so board and chips share colours.
 */
internal val SelfColor = Color(0xFF3A7BD5)   // blue — you
internal val BotColor = Color(0xFFE5534B)    // red — bot
/**
 * Translucent black, so open stubs pick up the paper colour beneath them.
 */
private val HintLine = Color(0x22000000)

/**
 * Same rule as colorOf in the screen: only self gets SelfColor.
 */
private fun tint(selfId: String, owner: String): Color =
    if (owner == selfId) SelfColor else BotColor

// ---- connecting cover (full-screen status text, with an exit button on failure) ----
@Composable
internal fun ConnectingCover(
    failed: Boolean,
    onExit: () -> Unit
) {
    // Fills the whole screen with the game backdrop, so the board is hidden while connecting.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(GameBackdrop),
        contentAlignment = Alignment.Center
    ) {
        Column(
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The message switches between preparing and failed on the failed flag alone.
            Text(
                text = if (failed) "اتصال به بازی برقرار نشد" else "در حال آماده‌سازی بازی...",
                color = AppColors.text,
                fontSize = 16.sp
            )
            // Only the failed state offers an exit, which calls the screen's onLeave.
            if (failed) TextButton(onClick = onExit) { Text("خروج", color = AppColors.accent) }
        }
    }
}
