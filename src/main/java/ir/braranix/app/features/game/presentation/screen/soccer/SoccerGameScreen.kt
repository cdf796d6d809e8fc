/*
 * Runs one soccer match screen, offline or against a room over the realtime client, depending on
 * the constructor arguments. The chosen SoccerController owns the match; this screen collects its
 * uiState, calls back into it through shoot, start and leave, and maps state changes to sounds. A
 * per-frame clock (nowMs) drives the HUD turn bars, the notice and the goal banner, all timed
 * against timestamps in the state. The UI is one Box whose layers stack from the board up: HUD,
 * notices, goal banner, chat, connecting cover and setup overlay. The profile, exit and result
 * dialogs come after the Box. When online, every exit goes through leaveGame so the room is left
 * before the screen is popped.
 */
package ir.braranix.app.features.game.presentation.screen.soccer

import cafe.adriel.voyager.core.annotation.InternalVoyagerApi
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.withFrameMillis
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cafe.adriel.voyager.navigator.internal.BackHandler
import cafe.adriel.voyager.core.model.rememberScreenModel
import ir.braranix.app.core.realtime.RealtimeClient
import ir.braranix.app.coreui.app.LockScreenOrientation
import ir.braranix.app.coreui.app.ScreenOrientationLock
import ir.braranix.app.coreui.component.AppConfirmDialog
import ir.braranix.app.coreui.component.toPersianDigits
import ir.braranix.app.coreui.haptics.GameFeedbackSettings
import ir.braranix.app.coreui.screen.base.BaseSimpleScreen
import ir.braranix.app.coreui.screen.base.ScreenControllers
import ir.braranix.app.coreui.sound.rememberGameLoseSound
import ir.braranix.app.coreui.sound.rememberGameWinSound
import ir.braranix.app.coreui.sound.rememberSoccerCrowdCheer
import ir.braranix.app.coreui.sound.rememberSoccerCrowdLoop
import ir.braranix.app.coreui.sound.rememberSoccerDiscHitSound
import ir.braranix.app.coreui.sound.rememberSoccerFullTimeSound
import ir.braranix.app.coreui.sound.rememberSoccerGoalRoar
import ir.braranix.app.coreui.sound.rememberSoccerKickSound
import ir.braranix.app.coreui.sound.rememberSoccerPostSound
import ir.braranix.app.coreui.sound.rememberSoccerWallSound
import ir.braranix.app.coreui.sound.rememberSoccerWhistleSound
import ir.braranix.app.coreui.theme.AppColors
import ir.braranix.app.features.game.presentation.chat.BoxScopeChat
import ir.braranix.app.features.game.presentation.chat.GameChatScreenModel
import ir.braranix.app.features.game.presentation.hud.GameHud
import ir.braranix.app.features.game.presentation.hud.HudPlayer
import ir.braranix.app.features.game.presentation.hud.PlayerProfileDialog
import ir.braranix.app.features.subscription.application.SubscriptionManager
import ir.braranix.app.shared.rooms.RoomPlayerDto
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlin.random.Random
import org.koin.compose.koinInject
import androidx.compose.foundation.clickable
import androidx.compose.ui.graphics.Brush

/**
 * Soccer game screen: offline play with [OfflineSoccerViewModel], or online play with
 * [OnlineSoccerViewModel] when a room (`roomId != null`) is given.
 */
class SoccerGameScreen(
    private val roomId: String? = null,
    private val players: List<RoomPlayerDto> = emptyList(),
    private val selfUserId: String? = null,
) : BaseSimpleScreen() {
    /**
     * Each instance gets its own random key. Voyager scopes the screen models remembered below to
     * this key, so a new SoccerGameScreen, such as the replay screen, starts with a fresh view
     * model.
     */
    override val key = this::class.simpleName + "-" + Random.nextLong()

    // Swipe-back is off; the back button still exits.
    override val swipeBackEnabled = false

    @OptIn(InternalVoyagerApi::class)
    @Composable
    override fun Content(controllers: ScreenControllers) {
        LockScreenOrientation(ScreenOrientationLock.PORTRAIT)
        // Online play needs both roomId and selfUserId. A roomId without a selfUserId falls back
        // to the offline model.
        val controller: SoccerController = if (roomId != null && selfUserId != null) {
            val client = koinInject<RealtimeClient>()
            // The tag includes roomId so each room gets its own online model.
            rememberScreenModel(tag = "soccer-online-$roomId") {
                OnlineSoccerViewModel(roomId, selfUserId, players, client)
            }
        } else {
            rememberScreenModel(tag = "soccer") { OfflineSoccerViewModel() }
        }
        val scope = rememberCoroutineScope()

        // Online, pop runs only after leave() returns, so the room is left before the screen
        // goes.
        val leaveGame: () -> Unit = remember(controller, scope, controllers) {
            {
                if (controller.isOnline) {
                    scope.launch { controller.leave(); controllers.navigation.pop() }
                } else {
                    controllers.navigation.pop()
                }
            }
        }
        val ui by controller.uiState.collectAsState()

        // Remembered so the backdrop modifier is built once, not on every recomposition.
        val background = remember { Modifier.grassBackdrop() }
        // Online: in-game text chat.
        val chatModel = if (roomId != null && selfUserId != null) koinInject<RealtimeClient>().let { client ->
            rememberScreenModel(tag = "soccer-chat-$roomId") {
                // If selfUserId is not in players, a fixed local label stands in for the name. The
                // avatar still comes from the controller.
                val me = players.firstOrNull { it.userId == selfUserId }
                GameChatScreenModel(roomId, selfUserId, me?.displayName ?: "من", controller.avatarOf(selfUserId), client)
            }
        } else {
            null
        }
        // This is null offline, which hides the chat layer further down.
        val chatUi = chatModel?.state?.collectAsState()?.value

        val subscriptionManager = koinInject<SubscriptionManager>()
        val subscriptionStatus by subscriptionManager.status.collectAsState()

        var showExitDialog by remember { mutableStateOf(false) }
        var profileId by remember { mutableStateOf<String?>(null) }
        // The timing checks below subtract turnStartedAt, noticeAt and goalAt from this value, so
        // they only make sense if those values use the same clock as soccerNowMs.
        var nowMs by remember { mutableLongStateOf(soccerNowMs()) }

        // Both the Setup phase and a lost connection count as not playing. While not playing, the
        // HUD, the crowd loop and the exit warning are all off.
        val playing = ui.phase != SoccerPhase.Setup && ui.connected

        // During a match back opens an exit warning; otherwise it leaves.
        BackHandler(enabled = true) {
            if (playing) showExitDialog = true else leaveGame()
        }
        // Ticking clock for the HUD timers, notices and the goal banner.
        LaunchedEffect(Unit) {
            while (isActive) {
                // This suspends until the next frame, so nowMs updates once per frame. The loop
                // ends when the effect is cancelled as the screen leaves composition.
                withFrameMillis { }
                nowMs = soccerNowMs()
            }
        }

        val kickSound = rememberSoccerKickSound()
        val discHitSound = rememberSoccerDiscHitSound()
        val wallSound = rememberSoccerWallSound()
        val postSound = rememberSoccerPostSound()
        val fullTimeSound = rememberSoccerFullTimeSound()
        val whistleSound = rememberSoccerWhistleSound()
        val crowdLoopSound = rememberSoccerCrowdLoop()
        val crowdCheerSound = rememberSoccerCrowdCheer()
        val goalRoarSound = rememberSoccerGoalRoar()
        val winSound = rememberGameWinSound()
        val loseSound = rememberGameLoseSound()
        // Collect the controller's sound events — keyed on the controller only, so collection
        // survives phase changes.
        LaunchedEffect(controller) {
            // Only the kick, disc-hit, wall and post sounds come from the controller's event
            // stream. The other sounds are triggered by the state-keyed effects below.
            collectSoccerSfx(controller, kickSound, discHitSound, wallSound, postSound)
        }
        // Crowd ambience loops while a match is underway and sound is on.
        val soundEnabled = GameFeedbackSettings.soundEnabled
        // Keying on soundEnabled too means switching sound off mid-match stops the loop at once,
        // and switching it back on restarts it.
        LaunchedEffect(playing, soundEnabled) {
            if (playing && soundEnabled) crowdLoopSound.play() else crowdLoopSound.stop()
        }
        LaunchedEffect(playing) {
            // The cheer plays only when play starts with no goals scored. A reconnect after a goal
            // does not cheer again.
            if (playing && ui.goalCount == 0) crowdCheerSound.play()
        }
        // Kick-off whistle.
        LaunchedEffect(playing) {
            if (playing) whistleSound()
        }
        // Keyed on the count, so every new goal restarts this effect, plays the roar and blows the
        // whistle. The initial run with a count of 0 is skipped.
        LaunchedEffect(ui.goalCount) {
            if (ui.goalCount > 0) {
                goalRoarSound.play()
                whistleSound()
            }
        }
        LaunchedEffect(ui.disallowedCount) { if (ui.disallowedCount > 0) whistleSound() }
        // Winner index 0 is this player and 1 is the opponent; any other value gets no result
        // sound. The 500 ms delay lets the full-time sound lead. If winner changes during the
        // delay, the effect is cancelled before the result sound.
        LaunchedEffect(ui.winner) {
            val w = ui.winner
            if (ui.phase == SoccerPhase.Finished && w != null) {
                fullTimeSound()
                delay(500)
                when (w) {
                    0 -> winSound()
                    1 -> loseSound()
                    else -> Unit
                }
            }
        }

        Box(Modifier.fillMaxSize().then(background), contentAlignment = Alignment.TopStart) {
            SoccerBoard(
                ui,
                controller::shoot,
                Modifier.fillMaxSize(),
            )

            if (playing) {
                // Index 0 is always selfId, and index 1 is the first id in playerIds that differs
                // from it. first throws if playerIds holds no such id.
                val players = listOf(0, 1).map { rel ->
                    val id = if (rel == 0) controller.selfId else controller.playerIds.first { it != controller.selfId }
                    // The time bar fills only for the player who is aiming. For example, with
                    // turnMs 15000 and 6000 ms elapsed the bar shows 0.4; it is clamped to 0..1
                    // once time runs out.
                    val progress = if (rel == ui.turn && ui.phase == SoccerPhase.Aiming && ui.turnStartedAt > 0L) {
                        ((nowMs - ui.turnStartedAt).toFloat() / ui.turnMs).coerceIn(0f, 1f)
                    } else {
                        0f
                    }
                    // A player is marked active only on their turn, while no winner is set and
                    // outside the goal phase. The second flag marks the local player.
                    HudPlayer(
                        id,
                        controller.nameOfRel(rel),
                        controller.avatarOfRel(rel),
                        soccerSeatColor(ui.seats[rel]),
                        ui.goals[rel].toString().toPersianDigits(),
                        rel == ui.turn && ui.winner == null && ui.phase != SoccerPhase.Goal,
                        rel == 0,
                        progress,
                    )
                }
                GameHud(
                    players = players,
                    onExit = { showExitDialog = true },
                    onPlayerClick = { profileId = it },
                )

                // A hint appears only during Aiming; an empty string hides the pill below.
                val turnText = when {
                    ui.phase == SoccerPhase.Aiming && ui.turn == 0 -> "یک مهره را بکش و رها کن"
                    ui.phase == SoccerPhase.Aiming -> "${controller.nameOfRel(1)} در حال نشانه\u200cگیری…"
                    else -> ""
                }
                // The match target: first to `goalsToWin` goals.
                Text(
                    "تا ${ui.goalsToWin} گل".toPersianDigits(),
                    modifier = Modifier
                        .align(Alignment.TopCenter)
                        .safeDrawingPadding()
                        .padding(top = 64.dp),
                    color = AppColors.textSecondary,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Bold,
                )
                if (turnText.isNotEmpty()) {
                    Text(
                        turnText,
                        modifier = Modifier
                            .align(Alignment.BottomCenter)
                            .safeDrawingPadding()
                            .padding(bottom = 10.dp)
                            .background(Color(0x66000000), RoundedCornerShape(14.dp))
                            .padding(horizontal = 14.dp, vertical = 7.dp),
                        color = AppColors.text,
                        fontSize = 15.sp,
                        fontWeight = FontWeight.Bold,
                        textAlign = TextAlign.Center,
                    )
                }
            }

            // Short-lived notice in the middle of the board (shown for 1.8 s).
            if (playing && ui.noticeText.isNotEmpty() && (nowMs - ui.noticeAt) in 0L..1800L) {
                // The notice shows while 0 ≤ nowMs − noticeAt ≤ 1800. For example, with noticeAt
                // 10000 it shows until nowMs 11800 and is gone at 11900. A noticeAt later than
                // nowMs also hides it.
                Text(
                    ui.noticeText,
                    modifier = Modifier
                        .align(Alignment.Center)
                        .background(Color(0x99000000), RoundedCornerShape(16.dp))
                        .padding(horizontal = 18.dp, vertical = 10.dp),
                    color = Color(0xFF7CF0D4),
                    fontSize = 20.sp,
                    fontWeight = FontWeight.Black,
                    textAlign = TextAlign.Center,
                )
            }

            // Goal banner for the whole goal phase, timed off `goalAt`.
            if (ui.phase == SoccerPhase.Goal) {
                // goalBy is a relative index (0 is this player), and it also indexes seats for the
                // accent color, so it must be 0 or 1 here.
                val goalMsg = if (ui.goalBy == 0) "گل برای ${controller.nameOfRel(0)}!"
                    else "${controller.nameOfRel(1)} گل زد"
                GoalCelebration(
                    startedAt = ui.goalAt,
                    clock = nowMs,
                    scorerLine = goalMsg,
                    accent = soccerSeatColor(ui.seats[ui.goalBy]),
                )
            }

            // In-game text chat (online only); sending free text needs a subscription.
            if (chatModel != null && chatUi != null && selfUserId != null) {
                // While the subscription status is still null, free chat is allowed. Once the
                // status is known, it depends on active.
                val canChat = subscriptionStatus == null || subscriptionStatus!!.active
                BoxScopeChat(
                    state = chatUi,
                    selfUserId = selfUserId,
                    onToggle = chatModel::toggleOpen,
                    onClose = chatModel::close,
                    onSend = chatModel::send,
                    onSetMuted = chatModel::setMuted,
                    onOpen = chatModel::open,
                    canFreeChat = canChat,
                    onSendQuick = chatModel::sendQuick,
                    onLockedTap = {
                        subscriptionManager.promptPremium(
                            "برای چت آزاد در بازی اشتراک لازم است. پیام\u200cهای آماده و واکنش\u200cها رایگان\u200cاند.",
                        )
                    },
                    modifier = Modifier.fillMaxSize(),
                )
            }

            // Online: cover the board until the connection is up.
            if (controller.isOnline && !ui.connected) {
                // Drawn above the board and chat so neither can be used before connecting. A
                // failed connection adds a way back through leaveGame.
                SoccerConnectingCover(ui.connectionFailed, leaveGame)
            }

            // Setup overlay: always offline; online once connected and pending.
            // Keyed on `myReady` so the overlay is rebuilt when readiness changes.
            if (ui.phase == SoccerPhase.Setup && (!controller.isOnline || (ui.connected && ui.pending))) {
                key(ui.myReady) {
                    SoccerSetupOverlay(
                        initial = ui.setup,
                        onStart = controller::start,
                        onBack = leaveGame,
                        canPickGoals = !controller.isOnline || ui.isHost,
                        waitingFor = if (ui.myReady) "منتظر ${controller.nameOfRel(1)}…" else null,
                        startLabel = if (controller.isOnline) "آماده\u200cام" else "شروع بازی",
                    )
                }
            }
        }

        // profileId is set by a tap on a HUD player and cleared when the dialog is dismissed.
        profileId?.let { id ->
            PlayerProfileDialog(
                controller.nameOf(id),
                controller.avatarOf(id),
                false,
                {},
                { profileId = null },
                null,
                "soccer",
            )
        }
        // Once a winner exists, the exit warning is hidden even if showExitDialog is still true,
        // so the result dialog stands alone.
        if (showExitDialog && ui.winner == null) {
            AppConfirmDialog(
                title = "از بازی خارج می\u200cشوی؟",
                message = "با خروج، بازی را رها کرده\u200cای.",
                confirmText = "خروج",
                dismissText = "ادامه\u200cی بازی",
                onConfirm = { showExitDialog = false; leaveGame() },
                onDismiss = { showExitDialog = false },
            )
        }
        // The result dialog needs both a winner and the Finished phase.
        ui.winner?.takeIf { ui.phase == SoccerPhase.Finished }?.let { winner ->
            val title = when (winner) {
                0 -> "تو برنده شدی!"
                1 -> "${controller.nameOfRel(1)} برنده شد"
                else -> "مساوی شد"
            }
            AppConfirmDialog(
                title = title,
                message = "${controller.nameOfRel(0)}: ${ui.goals[0]}   |   ${controller.nameOfRel(1)}: ${ui.goals[1]}".toPersianDigits(),
                confirmText = if (controller.isOnline) "خروج" else "بازی دوباره",
                dismissText = "خروج",
                onConfirm = {
                    if (controller.isOnline) leaveGame() else controllers.navigation.replace(SoccerGameScreen())
                },
                onDismiss = leaveGame,
            )
        }
    }

    companion object {
        /**
         * Builds the online variant. All three arguments are required, so the online branch in
         * Content is taken.
         */
        fun online(roomId: String, players: List<RoomPlayerDto>, selfUserId: String) =
            SoccerGameScreen(roomId, players, selfUserId)

    }
}

private val SoccerBackdrop = Brush.verticalGradient(
    listOf(Color(0xFF0E3B1E), Color(0xFF15592B), Color(0xFF0E3B1E))
)

/**
 * Full-screen tinted cover with a status line. When failed is true, the message changes and a back
 * button calling onBack is added.
 */
@Composable
private fun SoccerConnectingCover(failed: Boolean, onBack: () -> Unit) {
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xCC0A1A0E)),
        contentAlignment = Alignment.Center
    ) {
        androidx.compose.foundation.layout.Column(
            horizontalAlignment = androidx.compose.ui.Alignment.CenterHorizontally,
            verticalArrangement = androidx.compose.foundation.layout.Arrangement.spacedBy(14.dp)
        ) {
            Text(
                if (failed) "اتصال به بازی برقرار نشد" else "در حال اتصال به بازی…",
                color = AppColors.text,
                fontSize = 16.sp,
                fontWeight = androidx.compose.ui.text.font.FontWeight.Bold
            )
            if (failed) {
                // clickable sits before the inner padding, so the whole padded pill responds to
                // taps, not just the text.
                Text(
                    "بازگشت",
                    modifier = Modifier
                        .background(AppColors.accent, RoundedCornerShape(14.dp))
                        .clickable(onClick = onBack)
                        .padding(horizontal = 26.dp, vertical = 10.dp),
                    color = Color(0xFF1B1B1B),
                    fontSize = 15.sp,
                    fontWeight = androidx.compose.ui.text.font.FontWeight.Black
                )
            }
        }
    }
}
