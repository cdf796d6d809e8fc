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

    @Composable
    override fun Content(controllers: ScreenControllers) {
        LockScreenOrientation(ScreenOrientationLock.LANDSCAPE)

        // Online play needs both roomId and selfUserId; with either one missing, the offline model
        // is used.
        val controller: DotsAndBoxesGameController =
            if (roomId != null && selfUserId != null) {
                val client = koinInject<RealtimeClient>()
                // Tagged by room so each room gets its own model.
                rememberScreenModel(tag = "dots-online-$roomId") {
                    OnlineDotsAndBoxesGameViewModel(roomId, selfUserId, players, client)
                }
            } else rememberScreenModel(tag = "dots_and_boxes") { OfflineDotsAndBoxesGameViewModel() }

        val state by controller.uiState.collectAsState()
        val scope = rememberCoroutineScope()

        // Chat — online rooms only; null offline.
        val chatModel = if (roomId != null && selfUserId != null) {
            val client = koinInject<RealtimeClient>()
            rememberScreenModel(tag = "dots-chat-$roomId") {
                // If self is not in the player list, a fallback display name is used.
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
        // Null when offline, which also keeps the chat overlay below from showing.
        val chatState = chatModel?.state?.collectAsState()?.value

        // Free chat needs a subscription.
        val subscriptionManager = koinInject<SubscriptionManager>()
        // A null status counts as subscribed, since isSubscribed is `active != false`, so free
        // chat stays open until a status says otherwise.
        val subscriptionStatus by subscriptionManager.status.collectAsState()

        // Online: leave the room, then pop; offline: just pop.
        fun onLeave() {
            // When online, pop runs only after leaveGame returns, inside the same coroutine.
            if (controller.isOnline) scope.launch { controller.leaveGame(); controllers.navigation.pop() } else controllers.navigation.pop()
        }
        // Back asks to confirm leaving.
        var showExitDialog by remember { mutableStateOf(false) }

        // How-to sheet: shown automatically until it has been seen once; re-openable from the HUD.
        val feedbackStorage = remember { createFeedbackPrefsStorage() }
        // Read once per composition lifetime; dismissing the sheet marks it seen for later
        // launches.
        var showTutorial by remember { mutableStateOf(!dotsTutorialSeen(feedbackStorage)) }
        // Always enabled, so back never pops directly; it only opens the exit dialog.
        BackHandler(enabled = true) { showExitDialog = true }

        val playPieceSound = rememberPieceStepSound()
        val gameWinSound = rememberGameWinSound()
        val gameLoseSound = rememberGameLoseSound()
        val playYourTurnSound = rememberYourTurnSound()
        // Keyed on the piece count, so this runs once per placed piece. The null check keeps the
        // first composition silent, when no move has been made yet.
        LaunchedEffect(state.gameState.pieces.size) {
            if (state.lastEdge != null) playPieceSound()
        }
        // Runs when finished flips, and again if the screen is recomposed from scratch while still
        // finished. Self is the winner only when it heads ranking().
        LaunchedEffect(state.finished) {
            if (state.finished) {
                if (controller.isDraw) { /* draw → neither win nor lose */ }
                else if (controller.ranking().first() == controller.selfId) gameWinSound()
                else gameLoseSound()
            }
        }
        // Chime when it becomes your turn.
        TurnPassedSound(isMyTurn = state.gameState.turn.currentPlayerId == controller.selfId, enabled = !state.finished)
        // Keyed on both the turn number and finished, so a new turn chimes for self, while ending
        // the game cancels any pending run.
        LaunchedEffect(state.gameState.turn.number, state.finished) {
            if (!state.finished && state.gameState.turn.currentPlayerId == controller.selfId) playYourTurnSound()
        }

        // Edge owners by nodeId; box owners from the engine.
        val edges = remember(state.gameState) {
            state.gameState.pieces
                .filter { DotsAndBoxesLogic.isEdge(it.nodeId) }
                .associate { it.nodeId to it.ownerId!! }
        }
        val boxes = remember(state.gameState) { DotsAndBoxesLogic.boxOwners(state.gameState) }
        val currentTurn = state.gameState.turn.currentPlayerId

        // Only two colours exist: anyone who is not self, including an online opponent, gets
        // BotColor.
        fun colorOf(id: String) = if (id == controller.selfId) SelfColor else BotColor

        Box(modifier = Modifier.fillMaxSize().background(brush = GameBackdrop)) {
            // Board fills the screen's shorter axis, centred.
            BoxWithConstraints(modifier = Modifier.fillMaxSize()) {
                // The board is a square that fits the shorter axis, with 8dp held back. For
                // example, 800×400dp gives a 392dp board.
                val side = minOf(maxWidth, maxHeight) - 8.dp
                Board(
                    edges = edges,
                    boxes = boxes,
                    selfId = controller.selfId,
                    lastEdge = state.lastEdge,
                    onEdgeTapped = controller::onEdgeTapped,
                    modifier = Modifier.align(Alignment.Center).size(side),
                )
            }

            // HUD chips: name, avatar, box count and turn highlight; your own chip carries the turn timer.
            val hudPlayers = controller.playerIds.map { id ->
                HudPlayer(id, controller.nameOf(id), controller.avatarOf(id), colorOf(id), boxes.values.count { it == id }.toString().toPersianDigits(), isTurn = id == currentTurn && !state.finished, timerProgress = state.turnTimerProgress.takeIf { id == controller.selfId } ?: 0f)
            }
            GameHud(players = hudPlayers, onExit = { showExitDialog = true }, onInfo = { showTutorial = true })
        }

        // Chat over the board.
        if (chatModel != null && chatState != null && selfUserId != null) {
            BoxScopeChat(
                state = chatState,
                selfId = selfUserId,
                onToggleChat = chatModel::onToggle,
                onToggleChannel = chatModel::onSend,
                onAttach = chatModel::onAttach,
                onEmojiClick = chatModel::onEmoji,
                onCloseTray = chatModel::onClose,
                isSubscribed = subscriptionStatus?.active != false,
                onPlayReply = chatModel::onReply,
                onSubscribeTap = {
                    subscriptionManager.promptPremium("برای چت آزاد در بازی اشتراک لازم است. پیام‌های آماده و واکنش‌ها رایگان‌اند.")
                },
                modifier = Modifier.fillMaxSize(),
            )
        }

        // The connecting cover uses the same leave path as the dialogs, so an online player still
        // leaves the room.
        if (!state.connected) ConnectingCover(state.connectionFailed, ::onLeave)

        // ── How-to sheet ──
        if (showTutorial) {
            DotsAndBoxesTutorialDialog(onDismiss = {
                showTutorial = false
                markDotsTutorialSeen(feedbackStorage)
            })
        }

        // ── Exit dialog ──
        if (showExitDialog && !state.finished) {
            // Hidden once the game is finished, because the game-over dialog takes over the exit
            // path.
            AppConfirmDialog(
                title = "از بازی خارج می‌شوی؟",
                body = "با خروج، بازی را رها کرده‌ای.",
                confirmLabel = "خروج",
                dismissLabel = "ادامه‌ی بازی",
                onConfirm = { showExitDialog = false; onLeave() },
                onDismiss = { showExitDialog = false },
            )
        }

        // ── Game-over dialog: result + Play again + Exit ──
        if (state.finished) {
            // isDraw is checked first, so a tie never reaches ranking(). Once finished, ranking()
            // must be non-empty, because first() throws on an empty list.
            val headline = when {
                controller.isDraw -> "مساوی شد!"
                controller.ranking().first() == controller.selfId -> "تو برنده شدی!"
                else -> "باختی!"
            }
            // The body follows playerIds order, not ranking order, as "name score" pairs joined by
            // " - ", with the digits shown in Persian.
            val ranking = controller.playerIds
                .joinToString(" - ") { "${controller.nameOf(it)} ${controller.score(it)}" }
                .toPersianDigits()
            // Offline replay swaps in a fresh instance, whose new random key separates it from
            // this screen.
            AppConfirmDialog(
                title = headline,
                body = ranking,
                // Online: "return" leaves the room; offline: "play again".
                confirmLabel = if (controller.isOnline) "بازگشت" else "بازی دوباره",
                dismissLabel = if (controller.isOnline) "بازگشت" else "خروج",
                onConfirm = {
                    if (controller.isOnline) { onLeave() }
                    else controllers.navigation.replace(DotsAndBoxesGameScreen())
                },
                onDismiss = { onLeave() },
            )
        }
    }

    companion object {
        // Online entry: the lobby's players and your user id.
        fun online(roomId: String, players: List<RoomPlayerDto>, selfUserId: String) =
            DotsAndBoxesGameScreen(roomId, players, selfUserId)
    }
}
