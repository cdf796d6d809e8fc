/*
 * Runs a two-seat basketball shooting game on a perspective-drawn court, online when a room and
 * user are given and offline otherwise. The screen collects the controller's uiState and reacts to
 * it in several ways: counters and phase changes trigger one-shot sounds and a net pulse, the HUD
 * and hint texts are built from the state, and the win, exit and tutorial dialogs are driven by
 * local flags. BasketballCourt projects world coordinates through a CourtCamera and paints the
 * wall, floor, markings, board, rim, net and ball back to front by depth. Drags on the ball become
 * Shot values passed to the controller's shoot. Seat 0 is always the local user and seat 1 the
 * opponent.
 */
package ir.braranix.app.features.game.presentation.screen.basketball

import cafe.adriel.voyager.core.annotation.InternalVoyagerApi
import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cafe.adriel.voyager.core.model.rememberScreenModel
import cafe.adriel.voyager.navigator.internal.BackHandler
import ir.braranix.app.core.realtime.RealtimeClient
import ir.braranix.app.coreui.app.LockScreenOrientation
import ir.braranix.app.coreui.app.ScreenOrientationLock
import ir.braranix.app.coreui.component.AppConfirmDialog
import ir.braranix.app.coreui.component.toPersianDigits
import ir.braranix.app.coreui.screen.base.BaseSimpleScreen
import ir.braranix.app.coreui.screen.base.ScreenControllers
import ir.braranix.app.coreui.sound.rememberBasketballBounceSound
import ir.braranix.app.coreui.sound.rememberBasketballRimSound
import ir.braranix.app.coreui.sound.rememberBasketballSwishSound
import ir.braranix.app.coreui.sound.rememberThrowSound
import ir.braranix.app.coreui.sound.rememberYourTurnSound
import ir.braranix.app.coreui.sound.rememberGameWinSound
import ir.braranix.app.coreui.sound.rememberGameLoseSound
import ir.braranix.app.coreui.sound.TurnPassedSound
import ir.braranix.app.coreui.theme.AppColors
import ir.braranix.app.features.game.presentation.chat.BoxScopeChat
import ir.braranix.app.features.game.presentation.chat.GameChatScreenModel
import ir.braranix.app.features.game.presentation.hud.GameHud
import ir.braranix.app.features.game.presentation.hud.HudPlayer
import ir.braranix.app.features.game.presentation.hud.PlayerProfileDialog
import ir.braranix.app.features.game.presentation.screen.razjangal.GameBackdrop
import ir.braranix.app.features.players.presentation.screen.playerProfile.PlayerProfileScreen
import ir.braranix.app.features.settings.data.createFeedbackPrefsStorage
import ir.braranix.app.features.subscription.application.SubscriptionManager
import ir.braranix.app.shared.engine.games.basketball.BasketballConfig
import ir.braranix.app.shared.rooms.RoomPlayerDto
import kotlinx.coroutines.launch
import kotlin.random.Random
import org.koin.compose.koinInject
import androidx.compose.animation.core.VectorConverter
import androidx.compose.animation.core.snap
import androidx.compose.animation.core.tween
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.setValue
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.clipPath
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import ir.braranix.app.coreui.component.AppIconPillButton
import ir.braranix.app.coreui.generated.resources.Res
import ir.braranix.app.coreui.generated.resources.fi_rr_cross_small
import ir.braranix.app.shared.engine.games.basketball.Shot
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.hypot
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * صحنهٔ بازی بسکتبال؛ با [roomId] و [selfUserId] آنلاین و بدون آن‌ها آفلاین است.
 *
 * از همان HUD مشترک بازی‌ها استفاده می‌کند ([GameHud]).
 *
 * @param roomId شناسهٔ اتاق؛ برای بازی آفلاین `null` می‌ماند.
 * @param players فهرست بازیکنان اتاق.
 * @param selfUserId کاربرِ این دستگاه.
 */
class BasketballGameScreen(
    private val roomId: String? = null,
    private val players: List<RoomPlayerDto> = emptyList(),
    private val selfUserId: String? = null,
) : BaseSimpleScreen() {

    /**
     * Swipe-back is off so that every way out goes through the BackHandler and the confirm dialog.
     */
    override val swipeBackEnabled: Boolean = false

    /**
     * A random suffix gives each instance its own key, so a replayed offline game gets screen
     * models scoped to a fresh key instead of reusing the finished one.
     */
    override val key: String = this::class.simpleName + "-" + Random.nextLong()

    /**
     * The opt-in is needed for the BackHandler imported from Voyager's internal navigator package.
     */
    @OptIn(InternalVoyagerApi::class)
    @Composable
    override fun Content(controllers: ScreenControllers) {
        LockScreenOrientation(ScreenOrientationLock.PORTRAIT)

        // Online mode needs both roomId and selfUserId. If either is null the offline model is
        // used, even when players is not empty.
        val viewModel: BasketballController = if (roomId != null && selfUserId != null) {
            val realtimeClient = koinInject<RealtimeClient>()
            // The room id is in the tag, so models for different rooms never share an instance.
            rememberScreenModel<OnlineBasketballViewModel>(
                tag = "basketball-online-$roomId",
            ) { OnlineBasketballViewModel(roomId, selfUserId, players, realtimeClient) }
        } else {
            // Offline games share one fixed tag, so within the same screen key the same offline
            // model is returned on recomposition.
            rememberScreenModel<OfflineBasketballViewModel>(
                tag = "basketball",
            ) { OfflineBasketballViewModel() }
        }
        // Every read of state below recomposes when the controller emits a new BasketballUiState.
        val state by viewModel.uiState.collectAsState()
        // This scope is tied to this composition, so the leave coroutine launched from it is
        // cancelled if the screen leaves composition.
        val scope = rememberCoroutineScope()

        // چت فقط در بازیِ آنلاین هست.
        val chatViewModel: GameChatScreenModel? =
            if (roomId != null && selfUserId != null) {
                val realtimeClient = koinInject<RealtimeClient>()
                rememberScreenModel<GameChatScreenModel>(
                    tag = "basketball-chat-$roomId",
                ) {
                    // This factory runs only when the model is first created. If the user is
                    // missing from players, the fallback display name is used.
                    val myName = players.firstOrNull { it.userId == selfUserId }?.displayName ?: "من"
                    GameChatScreenModel(roomId, selfUserId, myName, viewModel.avatarOf(selfUserId), realtimeClient)
                }
            } else {
                null
            }
        // Stays null offline, which keeps the chat overlay from being composed.
        val chatState = chatViewModel?.state?.collectAsState()?.value

        val subscriptionManager = koinInject<SubscriptionManager>()
        // The status may be null. The chat receives clubStatus?.active != false, which is true
        // both when the status is unknown and when it is active, so only an explicit inactive
        // status locks free chat.
        val clubStatus by subscriptionManager.status.collectAsState()

        // در بازی آنلاین از اتاق بیرون می‌رود، در آفلاین فقط صحنه را می‌بندد.
        val leave: () -> Unit = remember(viewModel, scope, controllers) {
            {
                // Online leaving runs LeaveGameAction in a coroutine. Offline leaving only pops
                // the navigator.
                if (viewModel.isOnline) {
                    scope.launch { LeaveGameAction(viewModel, controllers).run() }
                } else {
                    controllers.navigation.pop()
                }
            }
        }
        // Set by the back button and the HUD exit chip, and cleared by either confirm-dialog
        // button.
        val exit = remember { mutableStateOf(false) }
        // Holds the id of the tapped HUD chip. Any non-null value shows the profile dialog.
        val selectedPlayerId = remember { mutableStateOf<String?>(null) }
        val guidePrefs = remember { createFeedbackPrefsStorage() }
        // The tutorial opens on first entry until markBasketballTutorialSeen records it. The HUD
        // help button can reopen it at any time.
        val guide = remember { mutableStateOf(!basketballTutorialSeen(guidePrefs)) }
        // دکمهٔ بازگشت پیش از خروج تأیید می‌گیرد.
        BackHandler(true) { exit.value = true }

        val bounceSound = rememberBasketballBounceSound()
        val rimSound = rememberBasketballRimSound()
        val swishSound = rememberBasketballSwishSound()
        // Each counter only grows, so keying on it replays the sound on every increment. The > 0
        // guard keeps a fresh state (count 0) silent on first composition.
        LaunchedEffect(state.floorBounceCount) {
            if (state.floorBounceCount > 0) bounceSound()
        }
        LaunchedEffect(state.rimHitCount) {
            if (state.rimHitCount > 0) rimSound()
        }
        LaunchedEffect(state.basketCount) {
            if (state.basketCount > 0) swishSound()
        }
        val throwSound = rememberThrowSound()
        // The throw sound plays on entering Flying, not again while the phase stays the same.
        LaunchedEffect(state.phase) {
            // Because the effect is keyed by phase, Aiming→Flying plays once and Flying→Aiming
            // plays nothing.
            if (state.phase == BasketballPhase.Flying) throwSound()
        }
        // Both flags are passed as they stand: whether seat 0 has the turn and whether the game is
        // still undecided.
        TurnPassedSound(state.turn == 0, state.winner == null)
        val yourTurnSound = rememberYourTurnSound()
        // Keyed by turnIndex rather than turn, so each new turn in which seat 0 shoots plays the
        // cue, even if the seat number did not change.
        LaunchedEffect(state.turnIndex) {
            if (state.turn == 0 && state.winner == null) yourTurnSound()
        }
        val winSound = rememberGameWinSound()
        val loseSound = rememberGameLoseSound()
        // Winner 0 is the local user and 1 the opponent. Any other value, such as a draw, plays no
        // sound.
        LaunchedEffect(state.winner) {
            when (state.winner) {
                0 -> winSound()
                1 -> loseSound()
            }
        }

        // تپشِ کوتاه هنگامِ گل شدنِ توپ.
        val hitPulse = remember { Animatable(0f) }
        // Shares its key with the swish effect. A new basket restarts this block, which cancels
        // any running animation, jumps the pulse to 1 and lets it decay to 0. The value feeds the
        // net's wiggle.
        LaunchedEffect(state.basketCount) {
            if (state.basketCount > 0) {
                hitPulse.snapTo(1f)
                hitPulse.animateTo(0f)
            }
        }

        Box(modifier = Modifier.fillMaxSize().background(GameBackdrop)) {
            // Shots go straight to the controller. The court itself only decides when aiming is
            // allowed.
            BasketballCourt(
                state = state,
                wiggle = hitPulse.value,
                onShoot = viewModel::shoot,
                modifier = Modifier.fillMaxSize(),
            )

            // The round label assumes three rounds in total and is hidden while connecting and
            // after the result.
            if (state.connected && state.winner == null) {
                Text(
                    text = "نوبت ${state.round}/3".toPersianDigits(),
                    color = AppColors.text,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier
                        .align(Alignment.TopCenter)
                        .windowInsetsPadding(WindowInsets.safeDrawing)
                        .padding(top = 96.dp)
                        .background(Color(0x66000000), RoundedCornerShape(12.dp))
                        .padding(horizontal = 12.dp, vertical = 4.dp),
                )
            }

            // جایگاه ۰ همیشه خودِ کاربر است و ۱ حریف.
            val chips = (0..1).map { rel ->
                val id = if (rel == 0) viewModel.selfId
                else viewModel.playerIds.first { it != viewModel.selfId }
                // The opponent is the first id that is not selfId, so playerIds must hold another
                // id or first throws. Colours and scores are indexed by the same seat number (0 or
                // 1).
                ir.braranix.app.features.game.presentation.hud.HudPlayer(
                    id = id,
                    name = viewModel.nameOfRel(rel),
                    avatarId = viewModel.avatarOfRel(rel),
                    color = PlayerColors[rel],
                    score = state.scores[rel].toString().toPersianDigits(),
                    isCurrent = rel == state.turn && state.winner == null,
                    isSelf = rel == 0,
                    timerProgress = if (rel == state.turn) state.turnProgress ?: 0f else 0f,
                    ballCount = 5,
                    ballsLeft = if (rel == state.turn && state.winner == null) {
                        // Only the seat taking its turn shows remaining balls. For example,
                        // shotsTaken 2 shows 3 of 5, while the other seat always shows 5.
                        5 - state.shotsTaken
                    } else {
                        5
                    },
                )
            }
            // Both the exit chip and the back button open the same confirm dialog through the exit
            // flag.
            ir.braranix.app.features.game.presentation.hud.GameHud(
                players = chips,
                onExit = { exit.value = true },
                onHelp = { guide.value = true },
                onPlayerClick = { id -> selectedPlayerId.value = id },
            )

            // Empty during Flying, so no hint box is drawn then.
            val help = if (state.phase == BasketballPhase.Aiming && state.turn == 0) {
                "توپ را بگیر و به سمت حلقه پرتاب کن"
            } else if (state.phase == BasketballPhase.Aiming) {
                "${viewModel.nameOfRel(1)} در حال نشانه\u200cگیری…"
            } else {
                ""
            }
            // Shown only while connected. Tapping it calls dismissWeakConnection on the online
            // model, and offline the safe cast yields null so the tap does nothing.
            if (state.weakConnection && state.connected) {
                Text(
                    text = "اینترنت شما ضعیف است  ✕",
                    color = Color.White,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier
                        .align(Alignment.TopCenter)
                        .windowInsetsPadding(WindowInsets.safeDrawing)
                        .padding(top = 8.dp)
                        .background(Color(0xCCB3261E), RoundedCornerShape(12.dp))
                        .clickable { (viewModel as? OnlineBasketballViewModel)?.dismissWeakConnection() }
                        .padding(horizontal = 14.dp, vertical = 8.dp),
                )
            }

            // While not connected, the cover replaces the aiming hint. After a failure it offers
            // the leave action instead of the confirm dialog.
            if (!state.connected) {
                ConnectingCover(
                    failed = state.connectionFailed,
                    onBack = leave,
                )
            } else if (help.isNotEmpty()) {
                // The hint is empty during Flying and any phase other than Aiming, so no box is
                // drawn then.
                Text(
                    text = help.toPersianDigits(),
                    color = AppColors.text,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center,
                    modifier = Modifier
                        .align(Alignment.BottomCenter)
                        .padding(bottom = 14.dp)
                        .background(Color(0x66000000), RoundedCornerShape(14.dp))
                        .padding(horizontal = 14.dp, vertical = 8.dp),
                )
            }
        }

        // All three checks are true only in online mode. They also narrow the nullable values for
        // the call.
        if (chatViewModel != null && chatState != null && selfUserId != null) {
            BoxScopeChat(
                chatState,
                selfUserId,
                chatViewModel::toggleOpen,
                chatViewModel::close,
                chatViewModel::send,
                chatViewModel::setMuted,
                chatViewModel::open,
                clubStatus?.active != false,
                chatViewModel::sendQuick,
                {
                    // Called when free-text chat is locked. It only asks the subscription manager
                    // to show its premium prompt.
                    subscriptionManager.promptPremium(
                        "برای چت آزاد در بازی اشتراک لازم است. پیام\u200cهای آماده و واکنش\u200cها رایگان\u200cاند."
                    )
                },
                Modifier.fillMaxSize(),
            )
        }

        // The profile dialog is shown for the tapped chip. The id passed near the end is null
        // offline.
        selectedPlayerId.value?.let { id ->
            PlayerProfileDialog(
                viewModel.nameOf(id),
                viewModel.avatarOf(id),
                viewModel.isOnline && id != viewModel.selfId,
                {
                    // Clearing the selection before pushing keeps the dialog from reappearing when
                    // the user navigates back here.
                    selectedPlayerId.value = null
                    controllers.navigation.push(PlayerProfileScreen(id))
                },
                { selectedPlayerId.value = null },
                if (!viewModel.isOnline) null else id,
                "basketball",
            )
        }

        if (guide.value) {
            BasketballTutorialDialog {
                guide.value = false
                // The seen mark is saved only when the dialog is closed, so leaving while it is
                // open shows it again next time.
                markBasketballTutorialSeen(guidePrefs)
            }
        }

        // Once a winner exists, this dialog is suppressed and the result dialog below takes over.
        if (exit.value && state.winner == null) {
            AppConfirmDialog(
                "از بازی خارج می\u200cشوی؟",
                "با خروج، بازی را رها کرده\u200cای.",
                "خروج",
                "ادامه\u200cی بازی",
                {
                    exit.value = false
                    leave()
                },
                { exit.value = false },
            )
        }

        // Winner 0 reads as the local user's win, 1 as the opponent's, and anything else as a
        // draw.
        state.winner?.let { winner ->
            val title = when (winner) {
                0 -> "تو برنده شدی!"
                1 -> viewModel.nameOfRel(1) + " برنده شد"
                else -> "مساوی شد"
            }
            // The scores are listed by seat, self first, in the same order as the HUD chips.
            val message = (
                "${viewModel.nameOfRel(0)}: ${state.scores[0]}   |   " +
                    "${viewModel.nameOfRel(1)}: ${state.scores[1]}"
                ).toPersianDigits()
            // Online, both buttons carry the same label and both end in leave().
            val confirmText = if (viewModel.isOnline) "بازگشت" else "بازی دوباره"
            val dismissText = if (viewModel.isOnline) "بازگشت" else "خروج"
            AppConfirmDialog(
                title,
                message,
                confirmText,
                dismissText,
                {
                    if (viewModel.isOnline) {
                        leave()
                    } else {
                        // Replay swaps in a fresh offline screen. Its new random key gives it a
                        // new controller instead of the finished one.
                        controllers.navigation.replace(BasketballGameScreen())
                    }
                },
                leave,
            )
        }
    }

    companion object {
        /**
         * Builds a screen with all three arguments set, so Content always takes the online branch.
         */
        fun online(
            roomId: String,
            players: List<RoomPlayerDto>,
            selfUserId: String,
        ): BasketballGameScreen = BasketballGameScreen(roomId, players, selfUserId)
    }
}

private val SCREEN_PADDING = 16.dp

/** Per-seat accent colours. */
val PlayerColors = listOf(
    Color(0xFFFF9800),   // orange — seat 0
    Color(0xFF42A5F5),   // blue — seat 1
)

/**
 * The cross button appears only once failed is true. Before that the user just waits.
 */
@Composable
fun ConnectingCover(failed: Boolean, onBack: () -> Unit) {
    Box(modifier = Modifier.fillMaxSize().background(Color(0xCC0E1438)), contentAlignment = Alignment.Center) {
        Column(
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Text(
                text = if (failed) "اتصال به بازی برقرار نشد" else "در حال اتصال به بازی…",
                color = AppColors.text,
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold,
            )
            if (failed) AppIconPillButton(icon = Res.drawable.fi_rr_cross_small, onClick = onBack)
        }
    }
}

/**
 * Draws the court and takes the aim gesture. The state is only read here; shots leave through
 * onShoot, and the drag offset lives in slingPull.
 */
@Composable
fun BasketballCourt(
    state: BasketballUiState,
    wiggle: Float,
    onShoot: (Shot) -> Unit,
    modifier: Modifier = Modifier,
) {
    val density = LocalDensity.current
    // Holds the ball's pixel offset from its rest point while it is dragged. handleBallDrag
    // updates it, and drawBall adds it to the ball's centre.
    val slingPull = remember { Animatable(Offset.Zero, Offset.VectorConverter) }
    val scope = rememberCoroutineScope()
    // Kept as a MutableState so the gesture handler can write it. The delegate gives local reads
    // the same state.
    val draggingState = remember { mutableStateOf(false) }
    var dragging by draggingState
    val grabRadiusPx = with(density) { 64.dp.toPx() }
    // The pull limit in pixels is passed to handleBallDrag together with the grab radius around
    // the ball anchor.
    val maxPullPx = with(density) { 2800.dp.toPx() }

    // Only the local user's own Aiming turn accepts drags.
    val canAim = state.phase == BasketballPhase.Aiming && state.turn == 0
    // The hoop slides with a 700 ms tween between shots. During Flying it snaps, so the drawn hoop
    // never moves under a ball in flight.
    val hoopXAnim by animateFloatAsState(
        targetValue = state.hoopX,
        animationSpec = if (state.phase == BasketballPhase.Flying) snap() else tween(700),
        label = "hoopX",
    )

    Canvas(
        modifier = modifier.pointerInput(canAim) {
            if (!canAim) return@pointerInput
            val factor = density.density
            // Built with the same width, height and 135 × density scale as the drawing camera, so
            // touch math matches the pixels on screen.
            val camera = CourtCamera(size.width.toFloat(), size.height.toFloat(), factor * 135f)
            // The ball's screen position at rest (x 0, REST_Y, z 0) is where a drag must start.
            val ballAnchor = camera.project(0f, BasketballConfig.REST_Y, 0f)
            awaitEachGesture {
                handleBallDrag(ballAnchor, grabRadiusPx, scope, slingPull, maxPullPx, camera, onShoot, draggingState)
            }
        },
    ) {
        // The camera is rebuilt on every draw from the current canvas size, so resizing needs no
        // extra state.
        val camera = CourtCamera(size.width, size.height, density.density * 135f)
        drawCourt(camera)

        // Each item draws one piece at a depth (world z). Larger z is farther from the viewer and
        // is painted first.
        data class Item(val depth: Float, val draw: () -> Unit)
        val items = ArrayList<Item>()
        // Depth 4.98 sorts the board before every rim and net piece, although the board face
        // itself is drawn at z 3.98.
        items.add(Item(4.9799995f) { drawBoard(camera, hoopXAnim) })
        // Net hangs through the ring: back half, ball, then front half.
        items.add(Item(3.8999999f) { drawRimHalf(camera, hoopXAnim, back = true) })
        items.add(Item(3.78f) { drawNet(camera, wiggle, hoopXAnim, state.ball, back = true) })
        items.add(Item(3.4199998f) { drawNet(camera, wiggle, hoopXAnim, state.ball, back = false) })
        items.add(Item(3.3f) { drawRimHalf(camera, hoopXAnim, back = false) })
        // While aiming with no ball reported, the ball rests at the shooter's spot.
        val bx = state.ball?.x ?: if (state.phase == BasketballPhase.Aiming) 0f else null
        val by = state.ball?.y ?: if (state.phase == BasketballPhase.Aiming) BasketballConfig.REST_Y else null
        val bz = state.ball?.z ?: if (state.phase == BasketballPhase.Aiming) 0f else null
        // The ball needs all three coordinates. It sorts by its own z, so a ball with z 3.6 is
        // painted between the back net half (3.78) and the front net half (3.42).
        if (bx != null && by != null && bz != null) {
            items.add(Item(bz) { drawBall(camera, bx, by, bz, state.ball?.spin ?: 0f, slingPull.value) })
        }
        // This is the painter's algorithm: a stable sort by descending depth, so ties keep the
        // order in which items were added.
        for (item in items.sortedByDescending { it.depth }) item.draw()
    } // Canvas
}

/** Brick back wall above the floor horizon, with a shade at the top and at its foot. */
private fun DrawScope.drawBrickWall(c: CourtCamera, wallZ: Float, floorY: Float) {
    // A flat grey covers everything above the horizon first, so the gaps between bricks show as
    // mortar.
    drawRect(Color(0xFF6B6E72), Offset.Zero, Size(size.width, floorY))
    val scale = c.scaleAt(0f, wallZ)
    // This is the half width in world units: half the canvas divided by pixels per unit at the
    // wall, plus one brick (0.55) so the edges stay covered.
    val halfW = size.width / 2f / scale + 0.55f
    val bricks = listOf(Color(0xFF9A9DA1), Color(0xFF8E9195), Color(0xFFA5A8AC), Color(0xFF85888C))
    val mortar = max(1.5f, scale * 0.018f)
    var row = 0
    var y = 0f
    // Each course is 0.26 high, stacked upward from the floor. The loop stops at 14 units or when
    // a course's bottom edge is already above the canvas.
    while (y < 14f) {
        val top = 0.26f + y
        val yTop = c.project(0f, top, wallZ).y
        val yBottom = c.project(0f, y, wallZ).y
        if (yBottom < 0f) break
        // Every other course is offset by half a brick.
        var x = -halfW - (if (row % 2 == 0) 0f else 0.275f)
        var col = 0
        while (x < halfW) {
            val left = c.project(x, y, wallZ).x
            x += 0.55f
            val right = c.project(x, y, wallZ).x
            // The colour is a fixed hash of row and column: row 1, column 2 gives 7 + 26 = 33, and
            // 33 mod 4 = 1. The mask keeps the value non-negative before the modulo.
            val color = bricks[((row * 7 + col * 13) and 0x7FFFFFFF) % bricks.size]
            // Each brick is inset by half the mortar width on the top and left and shrunk by the
            // full width, leaving a gap of one mortar width between neighbours.
            val half = mortar / 2f
            drawRect(
                color = color,
                topLeft = Offset(left + half, half + yTop),
                size = Size(right - left - mortar, yBottom - yTop - mortar),
            )
            col++
        }
        row++
        y = top
    }
    // Darkens the top of the wall, fading out at 70% of the way down to the horizon.
    drawRect(
        brush = Brush.verticalGradient(
            colors = listOf(Color(0x66000000), Color.Transparent),
            startY = 0f,
            endY = floorY * 0.7f,
        ),
        topLeft = Offset.Zero,
        size = Size(size.width, floorY),
    )
    // The foot shade covers the bottom 6% of the canvas height just above the horizon.
    val footTop = floorY - size.height * 0.06f
    drawRect(
        brush = Brush.verticalGradient(
            colors = listOf(Color.Transparent, Color(0x55000000)),
            startY = footTop,
            endY = floorY,
        ),
        topLeft = Offset(0f, footTop),
        size = Size(size.width, size.height * 0.06f),
    )
}

/**
 * The wall, floor gradient, planks and markings are drawn in that order, each over the last.
 */
private fun DrawScope.drawCourt(c: CourtCamera) {
    val wallZ = BasketballConfig.WALL_Z
    // The horizon is where the wall meets the floor: world point (0, 0, WALL_Z) on screen.
    val floorHorizon = c.project(0f, 0f, wallZ).y
    drawBrickWall(c, wallZ, floorHorizon)
    // Floor from the wall's foot to the bottom edge.
    drawRect(
        brush = Brush.verticalGradient(
            colors = listOf(Color(0xFF8A5A2B), Color(0xFFC98B45)),
            startY = floorHorizon,
            endY = size.height,
        ),
        topLeft = Offset(0f, floorHorizon),
        size = Size(size.width, size.height - floorHorizon),
    )
    drawWoodPlanks(c, wallZ)
    drawCourtMarkings(c, wallZ)
}

/**
 * Draws a segment on the floor (y 0). Its width in world units is scaled at the segment's mid
 * depth, with a floor of 2 px, so far lines thin out but stay visible.
 */
private fun DrawScope.floorLine(
    c: CourtCamera, x1: Float, z1: Float, x2: Float, z2: Float, color: Color, widthM: Float,
) {
    drawLine(color, c.project(x1, 0f, z1), c.project(x2, 0f, z2), strokeWidth = kotlin.math.max(2f, c.scaleAt(0f, (z1 + z2) / 2f) * widthM))
}

/**
 * Projects each (x, z) floor point and fills the closed outline.
 */
private fun DrawScope.floorPolygon(c: CourtCamera, points: List<Pair<Float, Float>>, color: Color) {
    val path = Path()
    points.forEachIndexed { i, (x, z) ->
        val p = c.project(x, 0f, z)
        if (i == 0) path.moveTo(p.x, p.y) else path.lineTo(p.x, p.y)
    }
    path.close()
    drawPath(path, color)
}

/**
 * Returns n + 1 points, both ends included, with x from sin and z from cos. Angle 0 therefore
 * points toward +z, away from the viewer. For centre (0, 1), radius 1.1 and -π/2 to π/2, the
 * points run from (-1.1, 1) through (0, 2.1) to (1.1, 1).
 */
private fun arcPoints(cx: Float, cz: Float, r: Float, from: Float, to: Float, n: Int = 40): List<Pair<Float, Float>> =
    (0..n).map { i ->
        val a = from + (to - from) * i / n
        Pair(cx + kotlin.math.sin(a) * r, cz + kotlin.math.cos(a) * r)
    }

private fun DrawScope.floorPolyline(c: CourtCamera, points: List<Pair<Float, Float>>, color: Color, widthM: Float, dashed: Boolean = false) {
    for (i in 0 until points.size - 1) {
        // Dashing skips every odd segment, so 20 segments draw as 10 dashes.
        if (dashed && i % 2 == 1) continue
        floorLine(c, points[i].first, points[i].second, points[i + 1].first, points[i + 1].second, color, widthM)
    }
}

/**
 * The half parameter is the far z limit (the wall). Planks run from z -1 up to it, across 53
 * strips of 0.28 from x -7.28 to 7.56.
 */
private fun DrawScope.drawWoodPlanks(c: CourtCamera, half: Float) {
    val seam = Color(0x2E2B1708)
    val plankWidth = 0.28f
    var i = -26
    while (i <= 26) {
        val x = i * plankWidth
        // A lighter alternating plank tint.
        if (i % 2 == 0) floorPolygon(
            c,
            listOf(Pair(x, -1f), Pair(x + plankWidth, -1f), Pair(x + plankWidth, half), Pair(x, half)),
            Color(0x0DFFFFFF),
        )
        // Seam between planks.
        floorLine(c, x, -1f, x, half, seam, 0.012f)
        // Length breaks at deterministic, varied spots so it doesn't look tiled.
        var z = -1f
        // The first cross seam is offset by ((i × 37) masked) mod 14 / 10, between 0 and 1.3;
        // after that seams come every 1.4. For example, i = 1 gives 37 mod 14 = 9, so 0.9. The
        // mask makes negative i give a non-negative offset.
        var step = (((i * 37) and 0x7FFFFFFF) % 14) / 10f
        while (true) {
            z += step
            // Written as a negated comparison, so a NaN z also ends the loop.
            if (!(z < half)) break
            floorLine(c, x, z, x + plankWidth, z, seam, 0.010f)
            step = 1.4f
        }
        i++
    }
}

/**
 * half is again the wall's z, used as the baseline. The key spans x ±1.5 from the free-throw line
 * at z 1.0 back to the baseline.
 */
private fun DrawScope.drawCourtMarkings(c: CourtCamera, half: Float) {
    val white = Color(0xF2FFFFFF)
    val keyFill = Color(0xE60E8A93)
    val keyW = 1.5f
    val ftZ = 1.0f

    // The key: fill + outline.
    floorPolygon(
        c,
        listOf(Pair(-keyW, ftZ), Pair(keyW, ftZ), Pair(keyW, half), Pair(-keyW, half)),
        keyFill,
    )
    // Fills the free-throw half circle on the hoop side, since angles -π/2 to π/2 point toward +z.
    floorPolygon(c, arcPoints(0f, ftZ, 1.1f, -Math.PI.toFloat() / 2f, Math.PI.toFloat() / 2f), keyFill)

    // The baseline runs along the wall's foot from x -7 to 7.
    floorLine(c, -7f, half, 7f, half, white, 0.09f)
    floorLine(c, -keyW, ftZ, -keyW, half, white, 0.07f)
    floorLine(c, keyW, ftZ, keyW, half, white, 0.07f)
    floorLine(c, -keyW, ftZ, keyW, ftZ, white, 0.07f)
    // Free-throw circle: one half solid, the other dashed.
    floorPolyline(c, arcPoints(0f, ftZ, 1.1f, -Math.PI.toFloat() / 2f, Math.PI.toFloat() / 2f), white, 0.07f)
    // Angles π/2 to 3π/2 give negative cos, so the dashed half lies on the viewer's side of z 1.0.
    floorPolyline(c, arcPoints(0f, ftZ, 1.1f, Math.PI.toFloat() / 2f, 3f * Math.PI.toFloat() / 2f, 20), white, 0.07f, dashed = true)
    // Lane tick marks.
    listOf(1.8f, 2.3f, 2.8f, 3.3f).forEach { z ->
        floorLine(c, -keyW, z, -1.6800001f, z, white, 0.07f)
        // Tick marks stick out from each lane edge to ±1.68 at four depths.
        floorLine(c, keyW, z, 1.6800001f, z, white, 0.07f)
    }
    // Restricted-area arc nearest the ring.
    floorPolyline(c, arcPoints(0f, 3.6f, 0.75f, Math.PI.toFloat() / 2f, 3f * Math.PI.toFloat() / 2f, 24), white, 0.07f)
    floorLine(c, -0.75f, 3.6f, -0.75f, 4.0499997f, white, 0.07f)
    floorLine(c, 0.75f, 3.6f, 0.75f, 4.0499997f, white, 0.07f)
    // Corner threes + the 3-point arc.
    val three = 4.35f
    // The corner lines sit at x ±4 and meet the arc of radius 4.35 about z 3.6 at z = 3.6 −
    // √(4.35² − 4²) = 3.6 − √2.9225 ≈ 1.89.
    val cornerZ = 3.6f - sqrt(three * three - 4f * 4f)
    // asin(4 / 4.35) ≈ 1.167 rad, so the arc from π − 1.167 to π + 1.167 starts and ends exactly
    // at x ±4 and z ≈ 1.89, where the straight corner lines begin.
    val arcHalfAngle = asin(4f / three)
    floorPolyline(
        c,
        arcPoints(0f, 3.6f, three, Math.PI.toFloat() - arcHalfAngle, arcHalfAngle + Math.PI.toFloat(), 60),
        white,
        0.07f,
    )
    floorLine(c, -4f, cornerZ, -4f, half, white, 0.07f)
    floorLine(c, 4f, cornerZ, 4f, half, white, 0.07f)
    // Logo inside the free-throw circle.
    drawMiamiLogo(c, 0f, 1.0f, 0.95f)
}

/**
 * Maps logo-local coordinates, where the logo spans a radius of 1, to floor coordinates: scale by
 * r, then shift to the centre.
 */
private fun miamiLogoPoint(cx: Float, cz: Float, r: Float, x: Float, z: Float): Pair<Float, Float> =
    Pair(cx + x * r, cz + z * r)

/**
 * Builds a 49-point circle of the given radius at local offset (x, z) in logo units, then fills it
 * on the floor.
 */
private fun DrawScope.miamiLogoDisc(c: CourtCamera, cx: Float, cz: Float, r: Float, radius: Float, x: Float, z: Float, color: Color) {
    val points = arcPoints(0f, 0f, radius, 0f, (Math.PI * 2).toFloat(), 48).map { (px, pz) ->
        miamiLogoPoint(cx, cz, r, px + x, pz + z)
    }
    floorPolygon(c, points, color)
}

/**
 * Later discs paint over earlier ones: a light ring, then a dark ground, then two sun discs. The
 * three dark bars are drawn across the sun afterwards.
 */
private fun DrawScope.drawMiamiLogo(c: CourtCamera, cx: Float, cz: Float, r: Float) {
    miamiLogoDisc(c, cx, cz, r, 1f, 0f, 0f, Color(0xFFF8F4EC))     // outer ring
    miamiLogoDisc(c, cx, cz, r, 0.92f, 0f, 0f, Color(0xFF07343B)) // dark ground
    miamiLogoDisc(c, cx, cz, r, 0.52f, 0f, -0.22f, Color(0xFFFF8A4C)) // sun
    miamiLogoDisc(c, cx, cz, r, 0.38f, 0f, -0.16f, Color(0xFFFF5FA2)) // sun core
    listOf(-0.32f to 0.035f, -0.43f to 0.05f, -0.54f to 0.065f).forEach { (zC, h) ->
        floorPolygon(
            c,
            listOf(
                miamiLogoPoint(cx, cz, r, -0.6f, zC),
                miamiLogoPoint(cx, cz, r, 0.6f, zC),
                miamiLogoPoint(cx, cz, r, 0.6f, zC - h),
                miamiLogoPoint(cx, cz, r, -0.6f, zC - h),
            ),
            Color(0xFF07343B),
        )
    }
    val tower = listOf(
        Pair(-0.5f, 0.38f), Pair(-0.5f, 0.86f), Pair(0f, 0.5f),
        Pair(0.5f, 0.86f), Pair(0.5f, 0.38f),
    ).map { miamiLogoPoint(cx, cz, r, it.first, it.second) }
    // The tower outline is drawn twice, wide white (0.20 r) and then narrow pink (0.11 r) on top,
    // so the white shows as a border.
    listOf(0.20f * r to Color.White, 0.11f * r to Color(0xFFFF5FA2)).forEach { (w, col) ->
        for (i in 0 until tower.size - 1) {
            floorLine(c, tower[i].first, tower[i].second, tower[i + 1].first, tower[i + 1].second, col, w)
        }
    }
}

/** Glass backboard with light bands, its frame, the shooter's square and the rim mount. */
private fun DrawScope.drawBoard(c: CourtCamera, hoopX: Float) {
    // The board face sits at z 3.98. The pole stands at 4.48 behind it and the arm reaches forward
    // to the board at height 3.05.
    val z = 3.9799998f
    // Support pole and arm.
    drawLine(Color(0xFF455A64), c.project(0f, 0f, 4.4799995f), c.project(0f, 3.25f, 4.4799995f), strokeWidth = c.scaleAt(1f, z) * 0.07f)
    drawLine(Color(0xFF455A64), c.project(0f, 3.25f, 4.4799995f), c.project(0f, 3.05f, z), strokeWidth = c.scaleAt(1f, z) * 0.08f)

    // Board quad.
    val tl = c.project(-BasketballConfig.BOARD_HALF_WIDTH, BasketballConfig.BOARD_TOP, z)
    val tr = c.project(BasketballConfig.BOARD_HALF_WIDTH, BasketballConfig.BOARD_TOP, z)
    val br = c.project(BasketballConfig.BOARD_HALF_WIDTH, BasketballConfig.BOARD_BOTTOM, z)
    val bl = c.project(-BasketballConfig.BOARD_HALF_WIDTH, BasketballConfig.BOARD_BOTTOM, z)
    val boardPath = Path().apply {
        moveTo(tl.x, tl.y); lineTo(tr.x, tr.y); lineTo(br.x, br.y); lineTo(bl.x, bl.y); close()
    }
    // These bounds are the board's screen bounding box in pixels. The gradients and bands are
    // sized from it.
    val minX = min(tl.x, bl.x); val maxX = max(tr.x, br.x)
    val minY = min(tl.y, tr.y); val maxY = max(bl.y, br.y)
    val w = maxX - minX
    val h = maxY - minY
    // Translucent glass + a diagonal sheen, clipped to the board.
    drawPath(path = boardPath, brush = Brush.linearGradient(
        listOf(Color(0x66DCEBF5), Color(0x40BFD8E8), Color(0x5CE3F0F8)),
        start = Offset(minX, minY), end = Offset(maxX, maxY),
    ))
    // Clipping keeps the rectangle fills and slanted bands inside the board outline.
    clipPath(boardPath) {
        drawRect(color = Color(0x22FFFFFF), topLeft = Offset(minX, minY), size = Size(w, h))  // bright front face
        drawRect(
            topLeft = Offset(minX, minY), size = Size(w, h),
            brush = Brush.verticalGradient(
                listOf(Color(0x30FFFFFF), Color(0x00FFFFFF), Color(0x26A9C7DA)),
                startY = minY, endY = maxY,
            ),
        )
        listOf(
            Triple(0.16f, 0.14f, 0.30f),
            Triple(0.38f, 0.05f, 0.22f),
            Triple(0.62f, 0.20f, 0.16f),
        ).forEach { (at, width, alpha) ->
            val x = minX + w * at
            val bandW = w * width
            // Slanted band: its top edge is shifted right by 55% of the board height.
            val topX = h * 0.55f + x
            val band = Path().apply {
                moveTo(topX, minY)
                lineTo(topX + bandW, minY)
                lineTo(bandW + x, maxY)
                lineTo(x, maxY)
                close()
            }
            drawPath(
                path = band,
                brush = Brush.verticalGradient(
                    listOf(Color.White.copy(alpha = alpha), Color.White.copy(alpha = alpha * 0.15f)),
                    startY = minY, endY = maxY,
                ),
            )
        }
    }
    // The two outlines use fixed pixel widths, unlike the depth-scaled lines elsewhere.
    drawPath(boardPath, Color(0xCCFFFFFF), style = androidx.compose.ui.graphics.drawscope.Stroke(5f))
    drawPath(boardPath, Color(0x558FB8C8), style = androidx.compose.ui.graphics.drawscope.Stroke(1.5f))

    // Shooter's square on the face.
    val sq = 0.28f
    // The board stays centred at x 0, but the shooter's square and rim connector follow hoopX. z
    // 3.97 puts the square just in front of the face.
    val z2 = 3.9699998f
    val ob1 = c.project(hoopX - sq, 3.55f, z2)
    val ob2 = c.project(hoopX + sq, 3.55f, z2)
    val ob3 = c.project(hoopX + sq, 3.1299999f, z2)
    val ob4 = c.project(hoopX - sq, 3.1299999f, z2)
    val outline = Path().apply { moveTo(ob1.x, ob1.y); lineTo(ob2.x, ob2.y); lineTo(ob3.x, ob3.y); lineTo(ob4.x, ob4.y); close() }
    drawPath(outline, Color(0xFFFFFFFF), style = androidx.compose.ui.graphics.drawscope.Stroke(6f))
    // Rim's back end.
    drawLine(Color(0xFFFF6D00), c.project(hoopX, BasketballConfig.HOOP_Y, 3.8999999f), c.project(hoopX, BasketballConfig.HOOP_Y, z), strokeWidth = c.scaleAt(BasketballConfig.HOOP_Y, z) * 0.05f)
}

/**
 * Returns a point on a ring of the given radius around (cx, HOOP_Z) at the given height. t 0
 * points toward +z (the board), and t ±π/2 gives x cx ± radius.
 */
private fun rimPoint(cx: Float, t: Float, radius: Float, height: Float): Triple<Float, Float, Float> =
    Triple(cx + kotlin.math.sin(t) * radius, height, kotlin.math.cos(t) * radius + BasketballConfig.HOOP_Z)

private fun DrawScope.drawRimHalf(c: CourtCamera, hoopX: Float, back: Boolean) {
    // The back half sweeps t from -π/2 to π/2 (z ≥ HOOP_Z) and the front half from π/2 to 3π/2.
    // They are separate items so the ball can sort between them.
    val startT = (if (back) 0f else Math.PI.toFloat()) - Math.PI.toFloat() / 2f
    var prev: Offset? = null
    for (i in 0..14) {
        val t = startT + i * Math.PI.toFloat() / 14f
        val (x, y, z) = rimPoint(hoopX, t, BasketballConfig.RIM_RADIUS, BasketballConfig.HOOP_Y)
        val p = c.project(x, y, z)
        // Fourteen segments join 15 points. Round caps hide the joints, and each width is scaled
        // at its own point's depth.
        if (prev != null) drawLine(Color(0xFFFF6D00), prev, p, strokeWidth = c.scaleAt(y, z) * 0.055f, cap = StrokeCap.Round)
        prev = p
    }
}

/**
 * Net: a mesh tapering from the rim ring down to a narrower bottom, swaying with
 * [wiggle] and following the (tweened) hoop X. Mesh nodes the ball touches over
 * the ring are pushed radially away, so the ball drops through and the net parts.
 */
private fun DrawScope.drawNet(
    c: CourtCamera,
    wiggle: Float,
    hoopX: Float,
    ball: BasketballBallView?,
    back: Boolean,
) {
    val netTop = 0.30f
    val netLen = 0.50f
    val segs = 12
    val rings = 6
    val taper = 0.62f
    val dTheta = 2f * Math.PI.toFloat() / segs

    val ballRadius = 0.155f   // ball visual radius + a little, so it doesn't clip into the mesh

    val netColor = Color(0xE6FFFFFF)
    val strokePx = kotlin.math.max(2f, c.scaleAt(BasketballConfig.HOOP_Y, BasketballConfig.HOOP_Z) * 0.012f)

    // Ring i runs from 0 at rim height (radius 0.30) to 6 at drop 0.50, where the radius is 0.30 ×
    // 0.62 = 0.186. Odd rings are turned by half a segment so the strands form diamonds.
    fun node(i: Int, j: Int): Triple<Float, Float, Float> {
        val frac = i.toFloat() / rings
        val stagger = if (i % 2 == 1) 0.5f else 0f
        val radius = netTop * (1f - frac * (1f - taper))
        val ph = (j + stagger) * dTheta
        var x = hoopX + kotlin.math.sin(ph) * radius
        var z = kotlin.math.cos(ph) * radius + BasketballConfig.HOOP_Z
        // Sway grows towards the bottom of the net.
        x += kotlin.math.sin(20f * wiggle) * wiggle * 0.09f * frac
        z += kotlin.math.cos(17f * wiggle) * wiggle * 0.05f * frac
        val drop = netLen * frac
        // Wiggle also lifts the lower rings slightly, growing with frac squared.
        val y = BasketballConfig.HOOP_Y - drop + wiggle * 0.05f * frac * frac

        if (ball != null) {
            // Push overlapping mesh nodes radially out of the ball, but only
            // while the ball is over the ring.
            val dxn = x - ball.x
            val dzn = z - ball.z
            val dyn = y - ball.y
            // The push applies only when the ball's horizontal centre is within netTop + 0.06
            // (0.36) of the hoop axis and the node is within 0.155 of its height.
            val overRing = kotlin.math.hypot(ball.x - hoopX, ball.z - BasketballConfig.HOOP_Z) < netTop + 0.06f
            if (overRing && kotlin.math.abs(dyn) < ballRadius) {
                val dist = kotlin.math.max(kotlin.math.hypot(dxn, dzn), 0.001f)
                if (dist < ballRadius) {
                    // The node moves out to the ball's surface, less when it lies off the ball's
                    // height. For dist 0.1 and dyn 0, push is 0.055, giving distance 0.155. At the
                    // largest height gap the push is halved.
                    val push = (ballRadius - dist) * (1f - kotlin.math.abs(dyn) / ballRadius * 0.5f)
                    x += (dxn / dist) * push
                    z += (dzn / dist) * push
                }
            }
        }
        return Triple(x, y, z)
    }

    for (i in 0 until rings) {
        for (j in 0 until segs) {
            val p = node(i, j)
            val nbrs = buildList {
                // Even ring node j links to staggered nodes j−1 and j below it; odd ring node j
                // links to j and j+1. Index −1 or 12 needs no wrapping, because sin and cos repeat
                // every 12 steps.
                add(node(i + 1, if (i % 2 == 0) j - 1 else j))
                add(node(i + 1, if (i % 2 == 0) j else j + 1))
            }
            for (q in nbrs) {
                // Comparison binds before equality, so this reads (mid z ≥ HOOP_Z) == back. Each
                // strand falls into exactly one of the two passes.
                if ((p.third + q.third) / 2f >= BasketballConfig.HOOP_Z == back) {
                    drawLine(netColor, c.project(p.first, p.second, p.third), c.project(q.first, q.second, q.third), strokeWidth = strokePx)
                }
            }
        }
    }
}

private fun DrawScope.drawBall(c: CourtCamera, x: Float, y: Float, z: Float, spin: Float, slingPull: Offset) {
    val center = c.project(x, y, z)
    // Pixel radius at the ball's depth. The floor shadow below ignores slingPull, so it stays put
    // while the ball is dragged.
    val r = c.scaleAt(y, z) * BasketballConfig.BALL_RADIUS

    // Ground shadow — soft, smaller and lighter the higher the ball.
    val groundY = c.project(x, 0f, z)
    // Height is clamped to 0..4 and normalised. At y 0 the shadow has radius 1.1 r and alpha 0.35;
    // at y ≥ 4 it has 0.7 r and about 0.105.
    val lift = y.coerceIn(0f, 4f) / 4f
    val shadowR = r * (1.1f - lift * 0.4f)
    drawOval(
        color = Color.Black.copy(alpha = 0.35f * (1f - lift * 0.7f)),
        topLeft = Offset(groundY.x - shadowR, groundY.y - shadowR * 0.4f),
        size = Size(shadowR * 2f, shadowR * 0.8f),
    )

    val draggedCenter = center + slingPull
    val base = listOf(Color(0xFFFFB74D), Color(0xFFEF6C00), Color(0xFFB34700))
    // The gradient centre sits up and to the left of the ball's centre, matching the highlight
    // drawn at the end.
    drawCircle(Brush.radialGradient(base, draggedCenter - Offset(r * 0.35f, r * 0.4f), r * 1.6f), r, draggedCenter)

    // Seam grooves, rotated by the spin.
    val lineCol = Color(0xFF3A1B00)
    val lineW = kotlin.math.max(1.6f, r * 0.075f)
    // Both fixed angles are zero, so rot reduces to a rotation by spin about the x axis.
    val cosA = kotlin.math.cos(0.0).toFloat()
    val sinA = kotlin.math.sin(0.0).toFloat()
    val cosB = kotlin.math.cos(0.0).toFloat()
    val sinB = kotlin.math.sin(0.0).toFloat()
    val cosS = kotlin.math.cos(spin.toDouble()).toFloat()
    val sinS = kotlin.math.sin(spin.toDouble()).toFloat()

    // Rotate (px, py, pz) in the x-y plane, then in the x-z plane, then by the spin in the y-z plane.
    fun rot(px: Float, py: Float, pz: Float): Triple<Float, Float, Float> {
        val x1 = px * cosA - py * sinA
        val y1 = px * sinA + py * cosA
        val z1 = -x1 * sinB + pz * cosB
        val x2 = x1 * cosB + pz * sinB
        val y2 = y1 * cosS - z1 * sinS
        val z2 = y1 * sinS + z1 * cosS
        return Triple(x2, y2, z2)
    }

    // Samples 49 points around a closed loop on the unit sphere and rotates each. A segment is
    // drawn only when both ends face the viewer (z > 0). Screen y is subtracted because model y
    // points up.
    fun drawCurve(f: (Float) -> Triple<Float, Float, Float>) {
        var prev: Offset? = null
        var prevZ = 0f
        for (i in 0..48) {
            val t = i * 2f * Math.PI.toFloat() / 48f
            val (px, py, pz) = f(t)
            val (bx, by, bz) = rot(px, py, pz)
            // Only the visible (front-facing) part of each groove is drawn.
            if (prev != null && prevZ > 0f && bz > 0f) {
                val p1 = Offset(draggedCenter.x + prev.x * r, draggedCenter.y - prev.y * r)
                val p2 = Offset(draggedCenter.x + bx * r, draggedCenter.y - by * r)
                drawLine(lineCol, p1, p2, strokeWidth = lineW)
            }
            prev = Offset(bx, by); prevZ = bz
        }
    }

    // The two great circles lie in the y-z and x-z planes. Spin turns the first within its own
    // plane and tilts the second.
    drawCurve { t -> Triple(0f, kotlin.math.cos(t), kotlin.math.sin(t)) }      // great circle
    drawCurve { t -> Triple(kotlin.math.cos(t), 0f, kotlin.math.sin(t)) }      // great circle
    for (side in listOf(-1f, 1f)) {
        val nx = side * 0.912f
        drawCurve { t ->
            val ring = 0.762f * kotlin.math.sin(t)
            // Each side seam is a small circle about axis (±0.912, 0, 0.41), centred 0.648 along
            // it with radius 0.762. Since 0.648² + 0.762² ≈ 1, it lies on the ball's surface.
            Triple(0.648f * nx + -0.41f * ring, kotlin.math.cos(t) * 0.762f, 0.648f * 0.41f + ring * nx)
        }  // side seams
    }

    // Highlight and outline.
    drawCircle(Color.White.copy(alpha = 0.16f), r * 0.28f, draggedCenter - Offset(r * 0.35f, r * 0.4f))
    // The outline is drawn last, over the grooves, with the same colour and width as the grooves.
    drawCircle(lineCol, r, draggedCenter, style = androidx.compose.ui.graphics.drawscope.Stroke(lineW))
}
