/*
 * Renders a Mench board game in landscape. It uses an online controller when both a room id and a
 * self user id are given, and an offline one otherwise. Everything is driven from the controller's
 * uiState flow, whose counters (noticeId, stepId, captureId, diceRollId, turn number) key
 * LaunchedEffects that fire notices, sounds and haptics once per new value. The board canvas, an
 * animated dice, the HUD and a roll button are layered in one Box, and chat, the connecting cover
 * and the dialogs are drawn after it so they sit on top. Every exit path goes through one shared
 * leave lambda.
 */
package ir.braranix.app.features.game.presentation.screen.mench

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
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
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
import ir.braranix.app.coreui.haptics.VibrationPatterns
import ir.braranix.app.coreui.haptics.Vibrator
import ir.braranix.app.coreui.haptics.rememberVibrator
import ir.braranix.app.coreui.overlay.notification.LocalNotificationController
import ir.braranix.app.coreui.screen.base.BaseSimpleScreen
import ir.braranix.app.coreui.screen.base.ScreenControllers
import ir.braranix.app.coreui.sound.rememberGameLoseSound
import ir.braranix.app.coreui.sound.rememberGameWinSound
import ir.braranix.app.coreui.sound.rememberPieceCaptureSound
import ir.braranix.app.coreui.sound.rememberPieceStepSound
import ir.braranix.app.coreui.sound.rememberYourTurnSound
import ir.braranix.app.coreui.sound.TurnPassedSound
import ir.braranix.app.features.game.presentation.chat.BoxScopeChat
import ir.braranix.app.features.game.presentation.chat.GameChatScreenModel
import ir.braranix.app.features.game.presentation.hud.GameHud
import ir.braranix.app.features.game.presentation.hud.HudPlayer
import ir.braranix.app.features.game.presentation.hud.PlayerProfileDialog
import ir.braranix.app.features.game.presentation.screen.razjangal.RollButton
import ir.braranix.app.features.game.presentation.screen.razjangal.GameBackdrop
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

// Dice and layout sizes
private val DICE_SIZE = 84.dp
/**
 * Dice edge once it has reached the corner; the drawn size is interpolated between DICE_SIZE and
 * this by rollProgress.
 */
private val DICE_CORNER_SIZE = 44.dp
/**
 * Side of the square the dice is aimed at: a box this size placed SCREEN_PADDING in from the
 * bottom-end corner, the same place the roll button sits.
 */
private val ROLL_BUTTON_BOX = 104.dp
/**
 * Inset from the screen edge, shared by the roll button padding and the dice offset math so the
 * two line up.
 */
private val SCREEN_PADDING = 16.dp

/**
 * Full-screen cover shown while not connected; with failed set it swaps the waiting text for an
 * error text and adds an exit button wired to onExit.
 */
@Composable
private fun ConnectingCover(failed: Boolean, onExit: () -> Unit) {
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
                text = if (failed) "اتصال به بازی برقرار نشد" else "در حال آماده‌سازی بازی...",
                color = AppColors.text,
                fontSize = 16.sp,
            )
            // Only a failed connection offers an exit here; while still connecting, leaving goes
            // through the back press and the exit prompt.
            if (failed) {
                TextButton(onClick = onExit) {
                    Text(text = "خروج", color = AppColors.text, fontSize = 16.sp)
                }
            }
        }
    }
}

/**
 * The Mench board game, offline or online. With [roomId] + [selfUserId] set it
 * plays in that room with [players]; otherwise it's local play.
 */
class MenchGameScreen(
    private val arms: Int = 4,
    private val roomId: String? = null,
    private val players: List<RoomPlayerDto> = emptyList(),
    private val selfUserId: String? = null,
) : BaseSimpleScreen() {

    // Unique per instance, so each screen gets its own screen models.
    override val key: String = "${this::class.simpleName}-${Random.nextLong()}"

    // Swipe-back is off; a back press opens the exit confirmation instead.
    override val swipeBackEnabled: Boolean = false

    companion object {
        /**
         * Passes all four arguments non-null, so Content always takes the online branch for a
         * screen built here.
         */
        fun online(arms: Int, roomId: String, players: List<RoomPlayerDto>, selfUserId: String) =
            MenchGameScreen(arms, roomId, players, selfUserId)
    }

    @OptIn(InternalVoyagerApi::class)
    @Composable
    override fun Content(controllers: ScreenControllers) {
        // Locks the orientation to landscape for as long as this screen is composed.
        LockScreenOrientation(ScreenOrientationLock.LANDSCAPE)
        // Online only when both roomId and selfUserId are set; a roomId alone still gives offline
        // play. The tags keep one model per room, or per arm count offline, under this screen's
        // unique key.
        val controller: MenchGameController = if (roomId != null && selfUserId != null) {
            val realtime = koinInject<RealtimeClient>()
            rememberScreenModel(tag = "mench-online-$roomId") {
                OnlineMenchGameViewModel(arms, roomId, selfUserId, players, realtime)
            }
        } else {
            rememberScreenModel(tag = "mench-$arms") { OfflineMenchGameViewModel(arms) }
        }
        // Every uiState emission recomposes the screen, and everything below reads from this
        // value.
        val state by controller.uiState.collectAsState()
        val scope = rememberCoroutineScope()
        // Holds the id of the player whose avatar was tapped; a non-null value opens the profile
        // dialog further down, and it is unrelated to state.notice.
        val notice = remember { mutableStateOf<String?>(null) }

        // Chat exists only under the same condition as the online controller; selfName falls back
        // to a fixed label when selfUserId is not found in players.
        val chatModel: GameChatScreenModel? = if (roomId != null && selfUserId != null) {
            val realtime = koinInject<RealtimeClient>()
            rememberScreenModel(tag = "mench-chat-$roomId") {
                GameChatScreenModel(
                    roomId = roomId,
                    selfUserId = selfUserId,
                    selfName = players.firstOrNull { it.userId == selfUserId }?.displayName ?: "من",
                    selfAvatarKey = controller.avatarOf(selfUserId),
                    realtimeClient = realtime,
                )
            }
        } else null
        // Null offline, which keeps the chat overlay out of the composition.
        val chatState = chatModel?.state?.collectAsState()?.value
        val manager = koinInject<SubscriptionManager>()
        // sub can be null; the chat only treats the user as inactive on an explicit active ==
        // false, so an unknown status counts as active.
        val sub by manager.status.collectAsState()

        // Remembered on controller, scope and controllers so that the connecting cover, the exit
        // prompt and the end dialog share one instance. Online, the pop waits until
        // controller.leave() returns, so the room is left before the screen goes away; offline it
        // pops right away.
        val leave: () -> Unit = remember(controller, scope, controllers) {
            {
                if (controller.isOnline) {
                    scope.launch {
                        controller.leave()
                        controllers.navigation.pop()
                    }
                } else {
                    controllers.navigation.pop()
                }
            }
        }
        // Set by the back press or the HUD exit button; the prompt is only drawn while the game is
        // unfinished.
        val showExitPrompt = remember { mutableStateOf(false) }

        val feedbackStorage = remember { createFeedbackPrefsStorage() }
        // The tutorial opens on every visit until markMenchTutorialSeen records it in the feedback
        // prefs; the HUD help button can reopen it at any time.
        val showTutorial = remember { mutableStateOf(!menchTutorialSeen(feedbackStorage)) }

        // Show each new notice through the notification controller.
        val noticeController = LocalNotificationController.current
        // Keyed on noticeId rather than on the text, so the same message shows again whenever the
        // id changes; a null notice shows nothing.
        LaunchedEffect(state.noticeId) { state.notice?.let { noticeController.show(it) } }

        // Always intercepts back, even after the game ends; then the flag is set, but the confirm
        // dialog is not drawn because it requires !finished.
        BackHandler(true) { showExitPrompt.value = true }

        // Step click whenever a piece moves.
        val pieceStepSound = rememberPieceStepSound()
        // stepId 0 means no step has happened yet, so the first composition stays silent, and each
        // new id plays the click once.
        LaunchedEffect(state.stepId) { if (state.stepId != 0) pieceStepSound() }

        // Sound + haptic on a capture.
        val captureSound = rememberPieceCaptureSound()
        val haptics = rememberVibrator()
        // Same pattern as the step sound: 0 is silent, and each new captureId plays the sound and
        // vibrates once.
        LaunchedEffect(state.captureId) {
            if (state.captureId != 0) {
                captureSound()
                haptics.vibrateCapture()
            }
        }

        // Your-turn chime + haptic right when a turn passes to you.
        val gameState = state.gameState
        // finished, currentId and selfId together drive the turn sounds, the HUD highlight and the
        // end dialog below.
        val finished = controller.isFinished()
        val currentId = gameState.turn.currentPlayerId
        TurnPassedSound(isMyTurn = currentId == controller.selfId, enabled = !finished)

        val playYourTurn = rememberYourTurnSound()
        // Re-runs whenever the turn number or finished changes, and chimes only if the game is
        // still on and the current player is you.
        LaunchedEffect(gameState.turn.number, finished) {
            if (!finished && currentId == controller.selfId) {
                playYourTurn()
                haptics.vibrateYourTurn()
            }
        }
        // Win / loss fanfare once the game ends.
        val gameWin = rememberGameWinSound()
        val gameLose = rememberGameLoseSound()
        // Runs when finished changes and acts only on true; being first in ranking counts as a
        // win, and any other place plays the losing cue.
        LaunchedEffect(finished) {
            if (!finished) return@LaunchedEffect
            if (controller.ranking().firstOrNull() == controller.selfId) {
                gameWin(); haptics.vibrateWin()
            } else {
                gameLose(); haptics.vibrateLose()
            }
        }

        // Recomputed only when the pieces or pieceNodes change; a pieceNodes entry overrides the
        // node taken from gameState, and a piece without one keeps its gameState node.
        val pieces = remember(gameState.pieces, state.pieceNodes) {
            gameState.pieces.map { piece ->
                MenchPieceUi(
                    id = piece.id,
                    nodeId = state.pieceNodes[piece.id] ?: piece.nodeId,
                    arm = controller.seatOf(piece.ownerId),
                )
            }
        }
        // Both are asked of the controller with the current state on every recomposition, so the
        // picks and the roll button follow state changes.
        val selectable = controller.selectablePieces(state)
        val canRoll = controller.canRoll(state)
        val turnColor = colorOf(controller, currentId)
        // The dice is only visible while the state is busy or pieces are waiting to be picked.
        val awaitingDismiss = state.isBusy || selectable.isNotEmpty()

        // Per roll (keyed by the roll id): the cube starts centred, then slides into the corner.
        val showRollAnim = remember(state.diceRollId) { mutableStateOf(false) }
        // After each roll the centred cube stays for 2.5 s before the slide starts. The remember
        // above resets the flag to false for each new diceRollId, so every roll starts centred
        // again.
        LaunchedEffect(state.diceRollId) {
            if (state.diceRollId != 0) {
                delay(2500)
                showRollAnim.value = true
            }
        }
        // 0 -> 1 swaps the centred cube for the corner cube.
        val rollProgress by animateFloatAsState(
            targetValue = if (showRollAnim.value) 1f else 0f,
            animationSpec = tween(550),
        )

        // One HUD entry per player, with their finished pieces out of 4.
        val hudPlayers = controller.playerIds.map { id ->
            val seat = controller.seatOf(id)
            // A piece counts only when it sits exactly on its owner's seat finish node; the score
            // reads count/4, so 2 finished pieces give 2/4 in Persian digits.
            val finishedCount = gameState.pieces.count { it.ownerId == id && it.nodeId == controller.board.finishNode(seat) }
            // Only the current player gets the turn timer progress; every other entry gets 0.
            HudPlayer(
                id = id,
                name = controller.nameOf(id),
                avatarId = controller.avatarOf(id),
                color = colorOf(controller, id),
                score = "$finishedCount/4".toPersianDigits(),
                isCurrent = id == currentId && !finished,
                isSelf = id == controller.selfId,
                timerProgress = if (id == currentId) state.turnTimerProgress else 0f,
            )
        }

        Box(modifier = Modifier.fillMaxSize().background(GameBackdrop)) {
            // Board as the largest square that fits, centred.
            BoxWithConstraints(modifier = Modifier.fillMaxSize()) {
                // The side is the smaller constraint minus an 8 dp margin, e.g. 800×400 dp gives
                // 392 dp.
                val boardSize = minOf(maxWidth, maxHeight) - 8.dp
                MenchBoardCanvas(
                    board = controller.board,
                    pieces = pieces,
                    selectable = selectable,
                    onSelectPiece = { controller.selectPiece(it) },
                    modifier = Modifier.align(Alignment.Center).size(boardSize),
                )

                // The dice, once a roll exists: it shrinks and slides from the board
                // centre toward the roll-button corner as rollProgress goes to 1,
                // mirrored in RTL.
                if (state.diceRollId != 0) {
                    // Example: rollProgress 0.5 gives 64 dp, halfway between 84 and 44.
                    val cubeSize = lerp(DICE_SIZE, DICE_CORNER_SIZE, rollProgress)
                    val dir = LocalLayoutDirection.current
                    // absoluteOffset ignores layout direction while BottomEnd flips to the left in
                    // RTL, so x is negated there to keep aiming at the button.
                    val sign = if (dir == LayoutDirection.Rtl) -1f else 1f
                    // dx runs from the centre to the box centre, e.g. width 800 gives 400 − 16 −
                    // 52 = 332 dp. dy puts the cube's centre half a cube above the box top, e.g.
                    // height 400 and cube 44 give 200 − 16 − 104 − 22 = 58 dp, so the cube ends
                    // resting on the box.
                    val dx = maxWidth / 2f - SCREEN_PADDING - ROLL_BUTTON_BOX / 2f
                    val dy = maxHeight / 2f - SCREEN_PADDING - ROLL_BUTTON_BOX - cubeSize / 2f
                    // Tint to whoever rolled last so the cube colour matches that player.
                    val rollerId = state.lastRollerId
                    val cubeBase = Color(0xFFFBF7EE)
                    // A fraction of 0.8 moves 80% of the way to cubeBase, leaving a 20% tint of
                    // the roller's colour; with no roller the plain base is used.
                    val rollColor = if (rollerId != null) lerp(colorOf(controller, rollerId), cubeBase, 0.8f) else cubeBase
                    Box(
                        modifier = Modifier.align(Alignment.Center)
                            .absoluteOffset(x = dx * (sign * rollProgress), y = dy * rollProgress)
                            .graphicsLayer {
                                // Hidden through alpha rather than removed, so the Dice stays in
                                // composition between rolls.
                                alpha = if (awaitingDismiss) 1f else 0f
                            },
                    ) {
                        // diceRollId serves as the roll signal; it takes a new value per roll.
                        Dice(value = state.diceValue, rollSignal = state.diceRollId, size = cubeSize, faceColor = rollColor)
                    }
                }
            }

            // onPlayerClick receives the tapped player's id, which is stored in notice to open the
            // profile dialog.
            GameHud(
                players = hudPlayers,
                onExit = { showExitPrompt.value = true },
                onHelp = { showTutorial.value = true },
                onPlayerClick = { notice.value = it },
            )

            // "Roll" in the corner, only while you can roll.
            if (canRoll) {
                RollButton(
                    onClick = { controller.roll() },
                    contentDescription = "پرتاب تاس",
                    modifier = Modifier.align(Alignment.BottomEnd).padding(SCREEN_PADDING),
                )
            }
        }

        // Drawn after the game Box so it overlays the board and HUD; the arguments are positional
        // and must keep BoxScopeChat's parameter order.
        if (chatModel != null && chatState != null && selfUserId != null) {
            BoxScopeChat(
                chatState,
                selfUserId,
                chatModel::toggleOpen,
                chatModel::close,
                chatModel::send,
                chatModel::setMuted,
                chatModel::open,
                sub?.active != false,
                chatModel::sendQuick,
                {
                    manager.promptPremium(
                        "برای چت آزاد در بازی اشتراک لازم است. پیام\u200cهای آماده و واکنش\u200cها رایگان\u200cاند."
                    )
                },
                Modifier.fillMaxSize(),
            )
        }

        // Drawn after the chat so it covers the whole screen while the connection is not up.
        if (!state.connected) {
            ConnectingCover(state.connectionFailed, leave)
        }

        // Tap a player's avatar to see who they are.
        val tapped = notice.value
        if (tapped != null) {
            // Stats are only looked up online, since offline ids are not real users. The stats
            // game id follows the arm count: 6 arms map to mench_6 and any other count to mench.
            PlayerProfileDialog(
                name = controller.nameOf(tapped),
                avatarId = controller.avatarOf(tapped),
                canViewProfile = controller.canViewProfiles,
                onViewProfile = { notice.value = null; controllers.navigation.push(PlayerProfileScreen(tapped)) },
                onDismiss = { notice.value = null },
                // Block is per-real-user -> online opponents only.
                statsUserId = if (controller.isOnline) tapped else null,
                statsGameId = if (arms == 6) "mench_6" else "mench",
            )
        }

        // Dismissing the dialog also records it as seen, so it won't auto-open on the next visit.
        if (showTutorial.value) {
            MenchTutorialDialog(
                isOnline = controller.isOnline,
                onDismiss = {
                    showTutorial.value = false
                    markMenchTutorialSeen(feedbackStorage)
                },
            )
        }

        // Confirm before leaving an unfinished game.
        if (showExitPrompt.value && !finished) {
            // Tied to !finished, so once the game ends the result dialog takes over from this
            // prompt.
            AppConfirmDialog(
                title = "از بازی خارج می\u200cشوی؟",
                message = "با خروج، بازی را رها کرده\u200cای و نمی\u200cتوانی برگردی.",
                confirmText = "خروج",
                dismissText = "ادامه\u200cی بازی",
                onConfirm = { showExitPrompt.value = false; leave() },
                onDismiss = { showExitPrompt.value = false },
            )
        }

        // The end dialog stays up for as long as finished is true; each of its actions either
        // leaves or replaces the screen.
        if (finished) {
            val ranking = controller.ranking()
            val title = if (ranking.firstOrNull() == controller.selfId) "تو برنده شدی!" else "بازی تمام شد"
            // One line per player in ranking order, numbered from 1, e.g. 1. name, then converted
            // to Persian digits.
            val body = ranking.mapIndexed { i, id -> "${i + 1}. ${controller.nameOf(id)}".toPersianDigits() }.joinToString("\n")

            // Online, both buttons leave. Offline, confirm replaces this screen with a fresh
            // offline game of the same arm count, and dismiss leaves.
            AppConfirmDialog(
                title = title,
                message = body,
                confirmText = if (controller.isOnline) "بازگشت" else "بازی دوباره",
                dismissText = if (controller.isOnline) "بازگشت" else "خروج",
                onConfirm = {
                    if (controller.isOnline) leave() else controllers.navigation.replace(MenchGameScreen(arms = arms))
                },
                onDismiss = leave,
            )
        }
    }

    /**
     * Uses the seat index modulo the palette size, so seats past the palette wrap, e.g. seat 5
     * with a 4-colour palette takes colour 1.
     */
    private fun colorOf(controller: MenchGameController, id: String): Color {
        val palette = MenchArmColors
        return palette[controller.seatOf(id) % palette.size]
    }
}

/**
 * One-line wrappers that pick the vibration pattern for each game event.
 */
private fun Vibrator.vibrateCapture() = vibrate(VibrationPatterns.PieceCaptured)
private fun Vibrator.vibrateYourTurn() = vibrate(VibrationPatterns.YourTurn)
private fun Vibrator.vibrateWin() = vibrate(VibrationPatterns.Victory)
private fun Vibrator.vibrateLose() = vibrate(VibrationPatterns.PieceCaptured)
