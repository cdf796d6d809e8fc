/*
 * Shows a two-player bowling match. It picks an online or an offline controller and drives the
 * lane, HUD, sounds, score banner, chat and dialogs from that controller's UI state. Content
 * collects the state once, and each effect or overlay reacts to fields of it, through
 * LaunchedEffect keys or plain reads. Player positions are relative throughout: index 0 is the
 * local user and 1 the opponent, for scores, rolls, colors, turn and winner. ScoreOverlay shows a
 * banner with a ScoreCard built from BowlingScoring symbols and frame totals, and ConnectingCover
 * hides the game until the state reports a connection.
 */
package ir.braranix.app.features.game.presentation.screen.bowling

import cafe.adriel.voyager.core.annotation.InternalVoyagerApi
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
import ir.braranix.app.features.game.presentation.screen.razjangal.GameBackdrop
import ir.braranix.app.features.players.presentation.screen.playerProfile.PlayerProfileScreen
import ir.braranix.app.features.settings.data.FeedbackPrefsStorage
import ir.braranix.app.features.settings.data.createFeedbackPrefsStorage
import ir.braranix.app.features.subscription.application.SubscriptionManager
import ir.braranix.app.shared.engine.games.bowling.BowlingConfig
import ir.braranix.app.shared.rooms.RoomPlayerDto
import kotlin.random.Random
import kotlinx.coroutines.launch
import org.koin.compose.currentKoinScope
import org.koin.compose.koinInject
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.ui.draw.clip
import ir.braranix.app.coreui.component.AppIconPillButton
import ir.braranix.app.coreui.generated.resources.Res
import ir.braranix.app.coreui.generated.resources.fi_rr_cross_small
import ir.braranix.app.coreui.theme.AppColors
import ir.braranix.app.shared.engine.games.bowling.BowlingScoring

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

    /**
     * Builds the whole screen around one BowlingController. Online mode is chosen only when both
     * roomId and selfUserId are non-null, and chat exists only in that mode. Leaving always goes
     * through the leaveGame lambda. In online mode that lambda runs the suspend leaveGame in a
     * coroutine scope tied to this composition; in offline mode it pops navigation directly.
     */
    @OptIn(InternalVoyagerApi::class)
    @Composable
    override fun Content(controllers: ScreenControllers) {
        LockScreenOrientation(ScreenOrientationLock.PORTRAIT)
        // If either roomId or selfUserId is null, the offline model is used, even when players is
        // non-empty. The model tag includes roomId, and the screen key is random per instance, so
        // every new BowlingGameScreen gets a fresh model.
        val controller: BowlingController = if (roomId != null && selfUserId != null) {
            val koin = currentKoinScope()
            // remember(koin) resolves the RealtimeClient once per Koin scope instead of on every
            // recomposition.
            val realtime = remember(koin) { koin.get<RealtimeClient>() }
            rememberScreenModel(tag = "bowling-online-$roomId") {
                OnlineBowlingViewModel(roomId, selfUserId, players, realtime)
            }
        } else {
            // The offline tag is fixed. A fresh offline game comes from the random screen key, as
            // when the end dialog replaces this screen with a new BowlingGameScreen().
            rememberScreenModel(tag = "bowling") { OfflineBowlingViewModel() }
        }
        // Every read of state below recomposes this function when the controller emits a new UI
        // state.
        val state by controller.uiState.collectAsState()
        val scope = rememberCoroutineScope()

        // --- چت آنلاین (فقط اتاق) ---
        val chatModel: GameChatScreenModel? =
            if (roomId != null && selfUserId != null) {
                // Uses the same online condition as the controller, so chat and game always share
                // a room. The chat model has its own tag, so it is kept separately from the game
                // model.
                val koin = currentKoinScope()
                val realtime = remember(koin) { koin.get<RealtimeClient>() }
                rememberScreenModel(tag = "bowling-chat-$roomId") {
                    // If selfUserId is not among players, the chat name falls back to a fixed
                    // label. The avatar always comes from the controller.
                    val me = players.firstOrNull { it.userId == selfUserId }
                    GameChatScreenModel(
                        roomId = roomId, selfUserId = selfUserId,
                        selfName = me?.displayName ?: "من",
                        selfAvatarKey = controller.avatarOf(selfUserId),
                        realtimeClient = realtime,
                    )
                }
            } else null
        // Null in offline mode. Calling collectAsState conditionally stays stable because roomId
        // and selfUserId are constructor vals that never change for a given screen instance.
        val chatState = chatModel?.state?.collectAsState()?.value

        // اشتراک Premium: چت فقط برای کاربر فعّال آزاد است.
        val subManager: SubscriptionManager = koinInject()
        // May be null before a status is known. canFreeChat below treats null as allowed, and only
        // an explicit active == false locks free chat.
        val subStatus by subManager.status.collectAsState()
        // exitConfirm opens the leave-confirmation dialog. profileId holds the user whose profile
        // dialog is open, or null when none is open.
        var exitConfirm by remember { mutableStateOf(false) }
        var profileId by remember { mutableStateOf<String?>(null) }
        // آموزش فقط بار اول: پس از دیده شدن، پرچم دائمی ثبت می‌شود.
        val tutorialStorage: FeedbackPrefsStorage = remember { createFeedbackPrefsStorage() }
        // Storage is read once, when first composed. After the dialog is closed the flag is
        // written, so the next screen starts with showTutorial false.
        var showTutorial by remember { mutableStateOf(!bowlingTutorialSeen(tutorialStorage)) }
        val leaveGame: () -> Unit = {
            if (controller.isOnline) scope.launch { leaveGame(controller, controllers) }
            else controllers.navigation.pop()
        }
        // خروج با دکمهٔ بازگشت اندروید = نمایش تأیید
        BackHandler(enabled = true) { exitConfirm = true }

        // صدای برخورد توپ با پین‌ها
        val playPinSound = rememberBowlingPinSound()
        // صدای افتادن پین‌ها روی کف (floorKnocks)
        val playPinDropSound = rememberBowlingPinDropSound()
        // lastFloorKnocks counts how many floor knocks already played a sound. Example:
        // floorKnocks goes from 3 to 5, so fresh is 2, two drop sounds play, and the baseline
        // becomes 5. If the counter drops, say from 5 to 0, nothing plays and the baseline resets
        // to 0.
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
        // Plays one sound per change while pitDrops is positive, however many were added; a change
        // from 2 to 4 plays it once.
        LaunchedEffect(state.pitDrops) {
            if (state.pitDrops > 0) playPitSound()
        }

        // Like the pit sound, this plays once per change of pinHitCount while it is positive, not
        // once per added hit.
        LaunchedEffect(state.pinHitCount) {
            if (state.pinHitCount > 0) playPinSound()
        }

        // صدای بنر Strike / Spare
        val playStrikeSound = rememberBowlingStrikeSound()
        val playRollSound = rememberBowlingRollSound()
        // Any change to a positive bannerId plays this one sound once. A zero or negative id stays
        // silent.
        LaunchedEffect(state.bannerId) {
            if (state.bannerId > 0) playStrikeSound()
        }

        // صدای غلت توپ هنگام تغییر فاز
        LaunchedEffect(state.phase) {
            // The roll sound plays whenever the phase becomes Rolling.
            if (state.phase == BowlingPhase.Rolling) playRollSound()
        }

        // --- صدای نوبت ---
        ir.braranix.app.coreui.sound.TurnPassedSound(
            isMyTurn = state.turn == 0,
            enabled = state.winner == null,
        )
        // «نوبت شماست» با هر تغییر نوبت یا فریم
        val playYourTurn = ir.braranix.app.coreui.sound.rememberYourTurnSound()
        // Keyed on turn and frame, so the cue replays when the local player gets the turn again in
        // a new frame. It plays only for turn 0 and while there is no winner.
        LaunchedEffect(state.turn, state.frame) { if (state.turn == 0 && state.winner == null) playYourTurn() }

        // صدای برد/باخت پس از پایان بازی
        val playWin = ir.braranix.app.coreui.sound.rememberGameWinSound()
        val playLose = ir.braranix.app.coreui.sound.rememberGameLoseSound()
        // Winner 0 means the local player won and 1 the opponent. Any other value, including null
        // and the tie case handled in the end dialog, plays nothing.
        LaunchedEffect(state.winner) {
            when (state.winner) {
                0 -> playWin()
                1 -> playLose()
                else -> Unit
            }
        }

        // Children draw in order: lane at the bottom, then HUD, banner, connection warning, and
        // the connecting cover or hint on top.
        Box(Modifier.fillMaxSize().background(GameBackdrop), contentAlignment = Alignment.TopStart) {
            // Throws reach the controller only through this roll callback. The lane reads
            // everything else from the same state.
            BowlingLane(ui = state, onRoll = controller::roll, modifier = Modifier.fillMaxSize())

            // HUD دو بازیکن: جایگاه نسبی ۰ = من، ۱ = حریف
            val hudPlayers = listOf(0, 1).map { rel ->
                HudPlayer(
                    id = if (rel == 0) controller.selfId
                             else controller.playerIds.first { it != controller.selfId },
                    name = controller.nameOfRel(rel),
                    avatarId = controller.avatarOfRel(rel),
                    color = PlayerColors[rel],
                    score = state.scores[rel].toString().toPersianDigits(),
                    isCurrent = state.turn == rel && state.winner == null,
                    isSelf = rel == 0,
                    timerProgress = if (state.turn == rel) state.turnProgress ?: 0f else 0f,
                )
            }
            // The opponent's id is the first entry of playerIds that differs from selfId, so
            // playerIds must contain such an id or first throws. The timer shows only for the
            // player whose turn it is, with null progress shown as 0.
            GameHud(
                players = hudPlayers, onExit = { exitConfirm = true },
                onHelp = { showTutorial = true },
                onPlayerClick = { profileId = it },
            )

            // بنر امتیاز (Strike/Spare و …) روی صحنه
            ScoreOverlay(state.flash, controller)

            // هشدار اینترنت ضعیف؛ با لمس بسته می‌شود. قطعی کامل اتصال جداگانه در [ConnectingCover].
            if (state.weakConnection && state.connected) {
                // Shown only while connected with a weak connection. Tapping dismisses it through
                // the online controller. The offline controller fails the cast, so the tap does
                // nothing there. The padding before background gives an outer margin, and the
                // padding after clickable makes the whole pill tappable.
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
                // Replaces the hint area until connected. onBack is leaveGame, and the cover shows
                // its back button only once connectionFailed is set.
                ConnectingCover(state.connectionFailed, leaveGame)
            } else {
                // راهنمای حرکت (کف صفحه)
                val hint = when {
                    // There is no hint while not aiming or after the game ends. Each player's hint
                    // shows only while their rolls list is still empty, so it disappears after
                    // their first throw.
                    state.phase != BowlingPhase.Aiming || state.winner != null -> ""
                    state.turn == 0 && state.rolls[0].isEmpty() -> "توپ را بگیر و به سمت پین‌ها فلیک کن"
                    state.turn == 1 && state.rolls[1].isEmpty() -> "${controller.nameOfRel(1)} در حال نشانه‌گیری…"
                    else -> ""
                }
                // Pinned to the bottom inside the safe-drawing insets. It renders nothing when the
                // hint is empty.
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
            // canFreeChat is true unless the subscription status is explicitly inactive. Tapping a
            // locked input asks the subscription manager to prompt for Premium, with quick
            // messages still available.
            BoxScopeChat(
                state = chatState,
                selfUserId = selfUserId,
                onToggle = chatModel::toggleOpen,
                onClose = chatModel::close,
                onSend = chatModel::send,
                onSetMuted = chatModel::setMuted,
                onOpen = chatModel::open,
                canFreeChat = subStatus?.active != false,
                onSendQuick = chatModel::sendQuick,
                onLockedTap = {
                    subManager.promptPremium("برای چت آزاد در بازی اشتراک لازم است. پیام‌های آماده و واکنش‌ها رایگان‌اند.")
                },
                modifier = Modifier.fillMaxSize(),
            )
        }

        // پنجرهٔ پروفایل بازیکن
        profileId?.let { uid ->
            PlayerProfileDialog(
                name = controller.nameOf(uid),
                avatarId = controller.avatarOf(uid),
                canViewProfile = controller.isOnline && uid != controller.selfId,
                onViewProfile = { profileId = null; controllers.navigation.push(PlayerProfileScreen(uid)) },
                onDismiss = { profileId = null },
                statsUserId = if (controller.isOnline) uid else null,
                statsGameId = "bowling",
            )
        }

        // Opens on first launch or from the HUD help button. Closing it always writes the seen
        // flag, so it won't open automatically again.
        if (showTutorial) {
            BowlingTutorialDialog(
                onClose = {
                    showTutorial = false
                    // دیده شد → دیگر در شروع بازی‌های بعدی خودکار باز نشود
                    // (از «سؤال» دوباره همچنان قابل مشاهده است).
                    markBowlingTutorialSeen(tutorialStorage)
                },
            )
        }

        // Suppressed once there is a winner, so only the result dialog can show after the game
        // ends.
        if (exitConfirm && state.winner == null) {
            AppConfirmDialog(
                title = "از بازی خارج می‌شوی؟",
                message = "با خروج، بازی را رها کرده‌ای.",
                confirmText = "خروج",
                dismissText = "ادامه‌ی بازی",
                onConfirm = { exitConfirm = false; leaveGame() },
                onDismiss = { exitConfirm = false },
            )
        }

        // پایان بازی
        val winner = state.winner
        if (winner != null) {
            // Winner 0 is the local player and 1 the opponent. Any other non-null value is shown
            // as a tie.
            val title = when (winner) {
                0 -> "تو برنده شدی!"
                1 -> "${controller.nameOfRel(1)} برنده شد"
                else -> "مساوی شد"
            }
            // In online mode both buttons leave the game. In offline mode confirming replaces this
            // screen with a new argument-less BowlingGameScreen, whose random key gives a fresh
            // offline model, while dismissing leaves.
            AppConfirmDialog(
                title = title,
                message = "${controller.nameOfRel(0)}: ${state.scores[0]}   |   ${controller.nameOfRel(1)}: ${state.scores[1]}"
                    .toPersianDigits(),
                confirmText = if (controller.isOnline) "بازگشت" else "بازی دوباره",
                dismissText = if (controller.isOnline) "بازگشت" else "خروج",
                onConfirm = {
                    if (controller.isOnline) leaveGame()
                    else controllers.navigation.replace(BowlingGameScreen())
                },
                onDismiss = leaveGame,
            )
        }
    }

    /**
     * Requires non-null roomId and selfUserId, so screens built here always run in online mode.
     */
    companion object {
        /** ساخت صفحهٔ بازی آنلاین. */
        fun online(roomId: String, players: List<RoomPlayerDto>, selfUserId: String) =
            BowlingGameScreen(roomId, players, selfUserId)
    }
}

/**
 * Indexed by relative position (0 for self, 1 for opponent) by both the HUD and the score card's
 * name column.
 */
val PlayerColors = listOf(
    Color(0xFFFF9800), // Player 1 – orange
    Color(0xFF42A5F5), // Player 2 – blue
)

// The classic bowling-scoreboard palette.
private val HeaderYellow = Color(0xFFF4B400)
private val HeaderBlue = Color(0xFF1565F5)
private val CardCream = Color(0xFFFFF8E1)
private val CardTotal = Color(0xFFFFFDF2)
private val CardInk = Color(0xFF2B2B2B)
/**
 * Width shared by the header spacer and each row's name cell, so frame columns line up between
 * header and rows.
 */
private val NAME_COL = 44.dp

/**
 * Shows a result banner with the full score card in the center of the screen. It keeps showing the
 * last flash while the banner fades out.
 */
@Composable
fun BoxScope.ScoreOverlay(flash: ScoreFlash?, vm: BowlingController) {
    // Keep the card mounted across the fade-out so the exit animation has
    // something to render; only swap it when a NEW flash arrives.
    val shown = remember { androidx.compose.runtime.mutableStateOf<ScoreFlash?>(null) }
    // Written during composition whenever a flash is present. When flash turns null, shown keeps
    // the last one so the fade-out still has content.
    if (flash != null) shown.value = flash

    // Enter fades over 180 ms while sliding up from one sixth of the content height. Exit only
    // fades, over 260 ms.
    androidx.compose.animation.AnimatedVisibility(
        visible = flash != null,
        modifier = Modifier.align(Alignment.Center),
        enter = androidx.compose.animation.fadeIn(
            androidx.compose.animation.core.tween(180),
        ) + androidx.compose.animation.slideInVertically(
            animationSpec = androidx.compose.animation.core.tween(220),
            initialOffsetY = { it / 6 },
        ),
        exit = androidx.compose.animation.fadeOut(androidx.compose.animation.core.tween(260)),
    ) {
        // Nothing to draw before any flash has arrived.
        val fl = shown.value ?: return@AnimatedVisibility
        // Known kinds get a fixed label. Otherwise the pin count is used: 0 gets its own message,
        // and 7 would read as seven pins in Persian digits.
        val label = when (fl.kind) {
            "strike" -> "استرایک! 🎳"
            "spare" -> "اسپر!"
            "gutter" -> "ناودان 😅"
            else -> if (fl.pins == 0) "هیچ پینی نیفتاد"
            else (fl.pins.toString() + " پین").toPersianDigits()
        }
        // Result text on top, the score card below.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(Color(0xE60A0A14))
                .padding(top = 12.dp, bottom = 14.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // The opponent's results are prefixed with their name; the local player's are shown
            // bare.
            Text(
                text = (if (fl.rel == 0) "" else vm.nameOfRel(1) + ": ") + label,
                color = Color.White,
                fontSize = 24.sp,
                fontWeight = FontWeight.ExtraBold,
            )
            ScoreCard(fl, vm)
        }
    }
}

/** The bowling card: yellow frame header, then one row per player with their
 *  name and 10 frames with cumulative totals. */
@Composable
private fun ScoreCard(flash: ScoreFlash, vm: BowlingController) {
    // Builds a header row plus one row per player. Each row's symbols and running totals come from
    // BowlingScoring applied to that player's rolls in the flash.
    Column(
        modifier = Modifier
            .padding(horizontal = 8.dp)
            .fillMaxWidth()
            .clip(RoundedCornerShape(6.dp))
            .background(CardCream),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Header row – the current frame's column lights up blue.
        Row(
            modifier = Modifier.fillMaxWidth().height(22.dp),
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.Start,
        ) {
            Box(modifier = Modifier.width(NAME_COL))
            // Index 9 gets weight 1.5, matching the body rows, so three-cell frames fit and
            // columns stay aligned with the header.
            for (col in 0 until BowlingConfig.FRAMES) {
                // flash.frame is compared with the zero-based column index, so the current frame's
                // header is drawn blue.
                val active = col == flash.frame
                Box(
                    modifier = Modifier
                        .weight(if (col == 9) 1.5f else 1f)
                        .fillMaxHeight()
                        .background(if (active) HeaderBlue else HeaderYellow)
                        .border(0.5.dp, Color(0x33000000)),
                    contentAlignment = Alignment.Center,
                ) {
                    Text(
                        text = (col + 1).toString().toPersianDigits(),
                        color = if (active) Color.White else CardInk,
                        fontSize = 12.sp,
                        fontWeight = FontWeight.ExtraBold,
                    )
                }
            }
        }
        // Both players' rows, each with their own name + running total.
        for (rec in 0 until 2) {
            // rolls is indexed by relative player (0 for self). symbols gives a list of marks per
            // frame, and totals gives a nullable cumulative score per frame.
            val rolls = flash.rolls[rec]
            val symbols = BowlingScoring.symbols(rolls)
            val totals = BowlingScoring.frameScores(rolls)
            Row(
                modifier = Modifier.fillMaxWidth().height(46.dp),
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.Start,
            ) {
                // The name cell uses the player's color and is limited to one line.
                Box(
                    modifier = Modifier
                        .width(NAME_COL)
                        .fillMaxHeight()
                        .background(PlayerColors[rec])
                        .padding(horizontal = 4.dp),
                    contentAlignment = Alignment.Center,
                ) {
                    Text(
                        text = vm.nameOfRel(rec),
                        color = Color.White,
                        fontSize = 10.sp,
                        fontWeight = FontWeight.Bold,
                        maxLines = 1,
                    )
                }
                for (col in 0 until BowlingConfig.FRAMES) {
                    val tenth = col == 9
                    // Index 9 gets three mark cells; every other frame gets two.
                    val cellsPerFrame = if (tenth) 3 else 2
                    Column(
                        modifier = Modifier
                            .weight(if (tenth) 1.5f else 1f)
                            .fillMaxHeight()
                            .border(0.5.dp, Color(0x55000000)),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start,
                    ) {
                        Row(
                            modifier = Modifier.fillMaxWidth().weight(1f),
                            verticalAlignment = Alignment.Top,
                            horizontalArrangement = Arrangement.Start,
                        ) {
                            for (i in 0 until cellsPerFrame) {
                                // A frame with fewer symbols than cells renders the missing cells
                                // blank.
                                val s = symbols[col].getOrNull(i) ?: ""
                                // In frames other than index 9 this is the second cell (i == 1),
                                // which gets a shaded background. No cell is shaded in the tenth
                                // frame.
                                val vCenter = (i == cellsPerFrame - 1 && !tenth) ||
                                    (i == 1 && !tenth)
                                Box(
                                    modifier = Modifier
                                        .weight(1f)
                                        .fillMaxHeight()
                                        .background(
                                            if (vCenter) Color(0xFFEFE6C4) else Color.Transparent
                                        )
                                        .border(0.25.dp, Color(0x33000000)),
                                    contentAlignment = Alignment.Center,
                                ) {
                                    // Strike "X" and spare "/" marks are drawn red; all other
                                    // marks use the card ink color.
                                    Text(
                                        text = s.toPersianDigits(),
                                        color = if (s == "X" || s == "/") Color(0xFFC62828)
                                            else CardInk,
                                        fontSize = 11.sp,
                                        fontWeight = FontWeight.ExtraBold,
                                        maxLines = 1,
                                    )
                                }
                            }
                        }
                        // Cumulative score row, empty where there is no total.
                        Box(
                            modifier = Modifier.fillMaxWidth().weight(1f).background(CardTotal),
                            contentAlignment = Alignment.Center,
                        ) {
                            // A null total, meaning there is no score yet for that frame, renders
                            // as empty text.
                            val score = totals[col]
                            Text(
                                text = score?.let { it.toString().toPersianDigits() } ?: "",
                                color = CardInk,
                                fontSize = 13.sp,
                                fontWeight = FontWeight.ExtraBold,
                                maxLines = 1,
                            )
                        }
                    }
                }
            }
        }
    }
}

/** Full-screen cover while connecting; offers a back button once connecting failed. */
@Composable
fun ConnectingCover(failed: Boolean, onBack: () -> Unit) {
    // A semi-opaque layer fills the whole screen while connecting.
    Box(
        Modifier.fillMaxSize().background(Color(0xCC0E1438)),
        contentAlignment = Alignment.Center,
    ) {
        Column(
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(
                text = if (failed) "اتصال به بازی برقرار نشد" else "در حال اتصال به بازی…",
                color = AppColors.text,
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold,
            )
            // The back button appears only after connecting has failed. Before that, the cover
            // shows only the progress text.
            if (failed) {
                AppIconPillButton(icon = Res.drawable.fi_rr_cross_small, onClick = onBack)
            }
        }
    }
}
