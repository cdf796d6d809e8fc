package ir.braranix.app.features.game.presentation.screen.bowling

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.runtime.rememberCoroutineScope
import cafe.adriel.voyager.core.model.rememberScreenModel
import cafe.adriel.voyager.navigator.internal.BackHandler
import ir.braranix.app.core.realtime.RealtimeClient
import ir.braranix.app.coreui.app.LockScreenOrientation
import ir.braranix.app.coreui.app.ScreenOrientationLock
import ir.braranix.app.coreui.component.AppConfirmDialog
import ir.braranix.app.coreui.component.toPersianDigits
import ir.braranix.app.coreui.screen.base.BaseSimpleScreen
import ir.braranix.app.coreui.screen.base.ScreenControllers
import ir.braranix.app.coreui.sound.rememberBowlingPinSound
import ir.braranix.app.coreui.sound.rememberBowlingPinDropSound
import ir.braranix.app.coreui.sound.rememberBowlingPitSound
import ir.braranix.app.coreui.sound.rememberBowlingStrikeSound
import ir.braranix.app.coreui.sound.rememberBowlingRollSound
import ir.braranix.app.features.game.presentation.chat.BoxScopeChat
import ir.braranix.app.features.game.presentation.chat.GameChatScreenModel
import ir.braranix.app.features.game.presentation.hud.GameHud
import ir.braranix.app.features.game.presentation.hud.HudPlayer
import ir.braranix.app.features.game.presentation.hud.PlayerProfileDialog
import ir.braranix.app.features.game.presentation.screen.razjangal.gameBackdrop
import ir.braranix.app.features.players.presentation.screen.playerProfile.PlayerProfileScreen
import ir.braranix.app.features.settings.data.FeedbackPrefsStorage
import ir.braranix.app.features.settings.data.createFeedbackPrefsStorage
import ir.braranix.app.features.subscription.application.SubscriptionManager
import ir.braranix.app.shared.rooms.RoomPlayerDto
import kotlin.random.Random
import kotlinx.coroutines.launch
import org.koin.compose.currentKoinScope
import org.koin.compose.koinInject

/**
 * بولینگ ۲ نفره.
 *
 * - [roomId] یا [selfUserId] = null ▸ حالت آفلاین ([OfflineBowlingViewModel])
 * - هر دو داده شده ▸ حالت آنلاین ([OnlineBowlingViewModel])
 */
class BowlingGameScreen(
    private val roomId: String? = null,
    private val players: List<RoomPlayerDto> = emptyList(),
    private val selfUserId: String? = null,
) : BaseSimpleScreen() {

    // کلید یکتا → هر ورود و ری‌استارت همیشه مدل تازه می‌سازد
    override val key: String = "${this::class.simpleName}-${Random.nextLong()}"

    /** swipe-back غیرفعال است؛ بازگشت از طریق HUD/back. */
    override val swipeBackEnabled = false

    @Composable
    override fun Content(controllers: ScreenControllers) {
        LockScreenOrientation(ScreenOrientationLock.PORTRAIT)
        // Online mode needs both roomId and selfUserId. If either is null, the offline model is
        // used even when players were given.
        val controller: BowlingController = if (roomId != null && selfUserId != null) {
            val koin = currentKoinScope()
            val realtime = remember(koin) { koin.get<RealtimeClient>() }
            // The tag includes roomId, so each room gets its own screen model.
            rememberScreenModel(tag = "bowling-online-$roomId") {
                OnlineBowlingViewModel(roomId, selfUserId, players, realtime)
            }
        } else {
            rememberScreenModel(tag = "bowling") { OfflineBowlingViewModel() }
        }
        val state by controller.uiState.collectAsState()
        val scope = rememberCoroutineScope()

        // --- چت آنلاین (فقط اتاق) ---
        val chatModel: GameChatScreenModel? =
            if (roomId != null && selfUserId != null) {
                val koin = currentKoinScope()
                val realtime = remember(koin) { koin.get<RealtimeClient>() }
                rememberScreenModel(tag = "bowling-chat-$roomId") {
                    // If selfUserId is not among players, the chat name falls back to a fixed
                    // label.
                    val me = players.firstOrNull { it.userId == selfUserId }
                    GameChatScreenModel(
                        roomId = roomId, selfId = selfUserId,
                        selfName = me?.displayName ?: "من",
                        selfAvatar = controller.avatarOf(selfUserId),
                        realtime = realtime,
                    )
                }
            } else null
        // The value is null in offline mode, which keeps the chat layer out.
        val chatState = chatModel?.state?.collectAsState()?.value

        // اشتراک Premium: چت فقط برای کاربر فعّال آزاد است.
        val subManager: SubscriptionManager = koinInject()
        val subStatus by subManager.status.collectAsState()
        var exitConfirm by remember { mutableStateOf(false) }
        var profileId by remember { mutableStateOf<String?>(null) }
        // آموزش فقط بار اول: پس از دیده شدن، پرچم دائمی ثبت می‌شود.
        val tutorialStorage: FeedbackPrefsStorage = remember { createFeedbackPrefsStorage() }
        // The tutorial opens automatically only until the stored seen-flag is set.
        var showTutorial by remember { mutableStateOf(!bowlingTutorialSeen(tutorialStorage)) }
        // Online leaving runs in the composition's coroutine scope, while offline leaving only
        // pops this screen.
        val leaveGame: () -> Unit = {
            if (controller.isOnline()) scope.launch { leaveOnlineGame(controller, controllers) }
            else controllers.navigation.pop()
        }
        // خروج با دکمهٔ بازگشت اندروید = نمایش تأیید
        BackHandler(enabled = true) { exitConfirm = true }

        // صدای برخورد توپ با پین‌ها
        val playPinSound = rememberBowlingPinSound()
        // صدای افتادن پین‌ها روی کف (floorKnocks)
        val playPinDropSound = rememberBowlingPinDropSound()
        // Floor-knock sounds are replayed from a running count: one drop sound per new knock, so
        // going from 3 to 7 plays 4 sounds. A lower count, such as after a reset, only resyncs the
        // baseline and plays nothing.
        var lastFloorKnocks by remember { mutableIntStateOf(0) }
        LaunchedEffect(state.floorKnocks) {
            val fresh = state.floorKnocks - lastFloorKnocks
            if (fresh > 0) {
                lastFloorKnocks = state.floorKnocks
                repeat(fresh) { playPinDropSound() }
            } else if (fresh < 0) lastFloorKnocks = state.floorKnocks
        }
        // صدای افتادن پین در چاله (pitDrops)
        val playPitSound = rememberBowlingPitSound()
        // This fires once per change of pitDrops, not once per drop, so a jump from 1 to 3 plays
        // the pit sound a single time. A change to 0 stays silent.
        LaunchedEffect(state.pitDrops) {
            if (state.pitDrops > 0) playPitSound()
        }

        // One hit sound plays per change of pinHitCount, whatever the size of the change.
        LaunchedEffect(state.pinHitCount) {
            if (state.pinHitCount > 0) playPinSound()
        }

        // صدای بنر Strike / Spare
        val playStrikeSound = rememberBowlingStrikeSound()
        val playRollSound = rememberBowlingRollSound()
        // Any banner change with a positive id, whether Strike or Spare, plays the same sound. Id
        // 0 stays silent.
        LaunchedEffect(state.bannerId) {
            if (state.bannerId > 0) playStrikeSound()
        }

        // صدای غلت توپ هنگام تغییر فاز
        LaunchedEffect(state.phase) {
            // The roll sound plays whenever the phase becomes Aiming, including on the first
            // composition if the game starts in that phase.
            if (state.phase == BowlingPhase.Aiming) playRollSound()
        }

        // --- صدای نوبت ---
        ir.braranix.app.coreui.sound.TurnPassedSound(
            isMyTurn = state.turn == 0,
            active = state.winner == null,
        )
        // «نوبت شماست» با هر تغییر نوبت یا فریم
        val playYourTurn = ir.braranix.app.coreui.sound.rememberYourTurnSound()
        // Frame is part of the key so that a new frame on the same turn value still announces the
        // turn. Relative turn 0 is always the local player.
        LaunchedEffect(state.turn, state.frame) { if (state.turn == 0 && state.winner == null) playYourTurn() }

        // صدای برد/باخت پس از پایان بازی
        val playWin = ir.braranix.app.coreui.sound.rememberGameWinSound()
        val playLose = ir.braranix.app.coreui.sound.rememberGameLoseSound()
        // Winner 0 is the local player and 1 is the opponent. Any other value, a draw, plays no
        // sound, and null before the end does nothing.
        LaunchedEffect(state.winner) {
            when (state.winner) {
                0 -> playWin()
                1 -> playLose()
                else -> Unit
            }
        }

        Box(Modifier.fillMaxSize().background(gameBackdrop), contentAlignment = Alignment.TopStart) {
            // The lane is drawn first, so everything after it in this Box is layered above it.
            BowlingLane(state = state, onRoll = controller::onRoll, modifier = Modifier.fillMaxSize())

            // HUD دو بازیکن: جایگاه نسبی ۰ = من، ۱ = حریف
            val hudPlayers = listOf(0, 1).map { rel ->
                HudPlayer(
                    userId = if (rel == 0) controller.selfId
                             else controller.playerIds.first { it != controller.selfId },
                    name = controller.nameOfRel(rel),
                    avatarKey = controller.avatarOfRel(rel),
                    color = PlayerColors[rel],
                    mark = state.scores[rel].toString().toPersianDigits(),
                    active = state.turn == rel && state.winner == null,
                    isYou = rel == 0,
                )
            }
            // hudPlayers above needs playerIds to hold an id other than selfId, because first
            // throws when none matches. Leaving from the HUD goes through the same confirm as the
            // back button.
            GameHud(
                players = hudPlayers, onLeave = { exitConfirm = true },
                onHelp = { showTutorial = true },
                onPlayer = { profileId = it },
            )

            // بنر امتیاز (Strike/Spare و …) روی صحنه
            ScoreOverlay(state.flash, controller)

            // هشدار اینترنت ضعیف؛ با لمس بسته می‌شود. قطعی کامل اتصال جداگانه در [ConnectingCover].
            if (state.weakConnection && state.connected) {
                // The weak-connection banner only appears while connected. Tapping it dismisses it
                // in online mode, and the cast makes the tap do nothing offline.
                Text(
                    text = "اینترنت شما ضعیف است  ✕",
                    modifier = Modifier
                        .align(Alignment.TopCenter)
                        .windowInsetsPadding(WindowInsets.safeDrawing)
                        .padding(top = 8.dp)
                        .background(Color(0xCCB3261E), RoundedCornerShape(12.dp))
                        .clickable { (controller as? OnlineBowlingViewModel)?.dismissWeakConnection() }
                        .padding(horizontal = 14.dp, vertical = 8.dp),
                    color = Color.White,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold,
                )
            }

            // پوشش صفحه تا برقراری اتصال
            if (!state.connected) {
                // While disconnected, the cover replaces the hint area and offers leaveGame as the
                // way out.
                ConnectingCover(state.connectionFailed, leaveGame)
            } else {
                // راهنمای حرکت (کف صفحه)
                val hint = when {
                    // The hint shows only while aiming, before the game ends, and before the
                    // current player's first roll. An empty hint hides the label below.
                    state.phase != BowlingPhase.Aiming || state.winner != null -> ""
                    state.turn == 0 && state.rolls[0].isEmpty() -> "توپ را بگیر و به سمت پین‌ها فلیک کن"
                    state.turn == 1 && state.rolls[1].isEmpty() -> "${controller.nameOfRel(1)} در حال نشانه‌گیری…"
                    else -> ""
                }
                Column(
                    modifier = Modifier.align(Alignment.BottomCenter)
                        .windowInsetsPadding(WindowInsets.safeDrawing)
                        .padding(bottom = 8.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    if (hint.isNotEmpty()) {
                        Text(
                            text = hint.toPersianDigits(),
                            modifier = Modifier
                                .background(Color(0x66000000), RoundedCornerShape(14.dp))
                                .padding(horizontal = 14.dp, vertical = 6.dp),
                            color = ir.braranix.app.coreui.theme.AppColors.text,
                            fontSize = 14.sp, fontWeight = FontWeight.Bold,
                            textAlign = TextAlign.Center,
                        )
                    }
                }
            }
        }

        // چت درون‌بازی + محدودیت Premium.
        if (chatModel != null && chatState != null && selfUserId != null) {
            // A null subscription status counts as premium. Only an explicit active == false locks
            // free chat.
            BoxScopeChat(
                state = chatState,
                selfId = selfUserId,
                onToggle = chatModel::toggleChat,
                onMarkRead = chatModel::clearUnread,
                onSend = chatModel::sendMessage,
                onReaction = chatModel::sendReaction,
                onLeave = chatModel::leaveRoom,
                premium = subStatus?.active != false,
                onMutedChange = chatModel::setMuted,
                onLockedClick = {
                    subManager.promptPremium("برای چت آزاد در بازی اشتراک لازم است. پیام‌های آماده و واکنش‌ها رایگان‌اند.")
                },
                modifier = Modifier.fillMaxSize(),
            )
        }

        // پنجرهٔ پروفایل بازیکن
        profileId?.let { uid ->
            PlayerProfileDialog(
                name = controller.nameOf(uid),
                avatarKey = controller.avatarOf(uid),
                isFriend = controller.isOnline() && uid != controller.selfId,
                onDetails = { profileId = null; controllers.navigation.push(PlayerProfileScreen(uid)) },
                onDismiss = { profileId = null },
                targetUserId = if (controller.isOnline()) uid else null,
                gameKey = "bowling",
            )
        }

        // Dismissing always sets the seen-flag, even when the tutorial was reopened from help.
        if (showTutorial) {
            BowlingTutorialDialog(
                onDismiss = {
                    showTutorial = false
                    // دیده شد → دیگر در شروع بازی‌های بعدی خودکار باز نشود
                    // (از «سؤال» دوباره همچنان قابل مشاهده است).
                    markBowlingTutorialSeen(tutorialStorage)
                },
            )
        }

        // Once a winner exists, the exit confirm is suppressed and the end-of-game dialog handles
        // leaving. exitConfirm may still be true at that point.
        if (exitConfirm && state.winner == null) {
            AppConfirmDialog(
                title = "از بازی خارج می‌شوی؟",
                message = "با خروج، بازی را رها کرده‌ای.",
                confirm = "خروج",
                dismiss = "ادامه‌ی بازی",
                onConfirm = { exitConfirm = false; leaveGame() },
                onDismiss = { exitConfirm = false },
            )
        }

        // پایان بازی
        val winner = state.winner
        // Winner values other than 0 or 1 are shown as a draw.
        if (winner != null) {
            val title = when (winner) {
                0 -> "تو برنده شدی!"
                1 -> "${controller.nameOfRel(1)} برنده شد"
                else -> "مساوی شد"
            }
            // Online, both buttons leave the room. Offline, confirm replaces this screen with a
            // fresh one, whose random key builds a new model, and dismiss leaves.
            AppConfirmDialog(
                title = title,
                message = "${controller.nameOfRel(0)}: ${state.scores[0]}   |   ${controller.nameOfRel(1)}: ${state.scores[1]}"
                    .toPersianDigits(),
                confirm = if (controller.isOnline()) "بازگشت" else "بازی دوباره",
                dismiss = if (controller.isOnline()) "بازگشت" else "خروج",
                onConfirm = {
                    if (controller.isOnline()) leaveGame()
                    else controllers.navigation.replace(BowlingGameScreen())
                },
                onDismiss = leaveGame,
            )
        }
    }

    /**
     * The factory takes non-null ids, so screens built with it always run in online mode.
     */
    companion object {
        /** ساخت صفحهٔ بازی آنلاین. */
        fun online(roomId: String, players: List<RoomPlayerDto>, selfUserId: String) =
            BowlingGameScreen(roomId, players, selfUserId)
    }
}
