/*
 * Runs one cup pong match on screen, online through a realtime room when both a room id and a self
 * id are given, or offline otherwise. Content picks the controller, collects its UI state and
 * turns changes in that state into sound cues, a HUD, banners and dialogs. CupPongBoard draws the
 * table, cups and ball on one Canvas and turns an upward flick near the resting ball into the four
 * throw values passed to the controller's throwBall. Player indexes are relative throughout: 0 is
 * the local player and 1 is the opponent. A per-frame clock drives the fade-out of popped cups.
 */
package ir.braranix.app.features.game.presentation.screen.cuppong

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
import cafe.adriel.voyager.core.model.rememberScreenModel
import cafe.adriel.voyager.navigator.internal.BackHandler
import ir.braranix.app.core.realtime.RealtimeClient
import ir.braranix.app.coreui.app.LockScreenOrientation
import ir.braranix.app.coreui.app.ScreenOrientationLock
import ir.braranix.app.coreui.component.AppConfirmDialog
import ir.braranix.app.coreui.component.toPersianDigits
import ir.braranix.app.coreui.screen.base.BaseSimpleScreen
import ir.braranix.app.coreui.screen.base.ScreenControllers
import ir.braranix.app.coreui.sound.rememberBasketballRimSound
import ir.braranix.app.coreui.sound.rememberBasketballSwishSound
import ir.braranix.app.coreui.sound.rememberGameLoseSound
import ir.braranix.app.coreui.sound.rememberGameWinSound
import ir.braranix.app.coreui.sound.rememberPingPongBounceSound
import ir.braranix.app.coreui.sound.rememberPingPongHitSound
import ir.braranix.app.coreui.sound.rememberThrowSound
import ir.braranix.app.coreui.sound.rememberYourTurnSound
import ir.braranix.app.coreui.sound.TurnPassedSound
import ir.braranix.app.coreui.theme.AppColors
import ir.braranix.app.features.game.presentation.chat.BoxScopeChat
import ir.braranix.app.features.game.presentation.chat.GameChatScreenModel
import ir.braranix.app.features.game.presentation.hud.GameHud
import ir.braranix.app.features.game.presentation.hud.HudPlayer
import ir.braranix.app.features.game.presentation.hud.PlayerProfileDialog
import ir.braranix.app.features.game.presentation.screen.razjangal.GameBackdrop
import ir.braranix.app.features.players.presentation.screen.playerProfile.PlayerProfileScreen
import ir.braranix.app.features.subscription.application.SubscriptionManager
import ir.braranix.app.shared.rooms.RoomPlayerDto
import kotlin.random.Random
import kotlinx.coroutines.launch
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import ir.braranix.app.coreui.component.AppIconPillButton
import ir.braranix.app.coreui.generated.resources.Res
import ir.braranix.app.coreui.generated.resources.fi_rr_cross_small
import ir.braranix.app.features.game.presentation.FlickTracker
import ir.braranix.app.shared.engine.games.cuppong.Cup
import ir.braranix.app.shared.engine.games.cuppong.CupPongConfig
import ir.braranix.app.shared.engine.games.cuppong.Throw
import ir.braranix.app.shared.engine.games.cuppong.throwFromPull
import kotlinx.coroutines.delay
import kotlin.math.abs
import kotlin.math.hypot
import kotlin.math.max

/**
 * Online mode needs both roomId and selfUserId to be non-null; with the defaults, or with only one
 * of them set, Content runs the offline controller and shows no chat.
 */
class CupPongGameScreen(
    private val roomId: String? = null,
    private val players: List<RoomPlayerDto> = emptyList(),
    private val selfUserId: String? = null,
) : BaseSimpleScreen() {
    /**
     * Back gestures are not handled by swiping; the BackHandler in Content turns system back into
     * the exit confirmation instead.
     */
    override val swipeBackEnabled: Boolean = false

    /**
     * The random suffix gives each instance its own key, so the offline replay, which replaces
     * this screen with a new CupPongGameScreen(), does not reuse the previous screen's key.
     */
    override val key: String = "${this::class.simpleName}-${Random.nextLong()}"

    companion object {
        /**
         * Requires all three values, so Content always takes the online branch for screens built
         * here.
         */
        fun online(roomId: String, players: List<RoomPlayerDto>, selfUserId: String) =
            CupPongGameScreen(roomId, players, selfUserId)
    }

    @OptIn(InternalVoyagerApi::class)
    @Composable
    override fun Content(controllers: ScreenControllers) {
        LockScreenOrientation(ScreenOrientationLock.PORTRAIT)
        // The online model's tag includes the room id, so each room gets its own screen model;
        // offline always uses the fixed tag "cuppong".
        val model: CupPongController = if (roomId != null && selfUserId != null) {
            val koin = org.koin.compose.currentKoinScope()
            val client = remember(koin) { koin.get<RealtimeClient>() }
            rememberScreenModel(tag = "cuppong-online-$roomId") {
                OnlineCupPongViewModel(roomId, selfUserId, players, client)
            }
        } else {
            rememberScreenModel(tag = "cuppong") { OfflineCupPongViewModel() }
        }
        val ui by model.uiState.collectAsState()
        val scope = rememberCoroutineScope()
        // Live in-game chat — online only (offline has no one to chat with).
        val chat = if (roomId != null && selfUserId != null) {
            val koin = org.koin.compose.currentKoinScope()
            val client = remember(koin) { koin.get<RealtimeClient>() }
            // The chat's display name comes from the player list entry with the same user id, with
            // a fixed fallback literal when the local player is not in the list.
            rememberScreenModel(tag = "cuppong-chat-$roomId") {
                GameChatScreenModel(
                    roomId,
                    selfUserId,
                    players.firstOrNull { it.userId == selfUserId }?.displayName ?: "من",
                    model.avatarOf(selfUserId),
                    client,
                )
            }
        } else null
        // Null offline, which later hides the chat overlay.
        val chatUi = chat?.state?.collectAsState()?.value
        val koin = org.koin.compose.currentKoinScope()
        val subscription = remember(koin) { koin.get<SubscriptionManager>() }
        val subState by subscription.status.collectAsState()
        // Online, leaving goes through leaveCupPongGame in a coroutine; offline, the screen is
        // simply popped.
        val onBack: () -> Unit = remember(model, scope, controllers) {
            {
                if (model.isOnline) scope.launch { leaveCupPongGame(model, controllers) }
                else controllers.navigation.pop()
            }
        }
        var showExit by remember { mutableStateOf(false) }
        // Player whose profile dialog is open; null while the dialog is closed.
        var profilePlayerId by remember { mutableStateOf<String?>(null) }
        // Current time in ms, refreshed every frame and passed to the board.
        val clock = remember { mutableLongStateOf(cupPongNowMs()) }
        // Suspends until each frame, then samples cupPongNowMs, so the clock advances once per
        // frame for as long as the screen is composed and keeps the popped-cup fade animating.
        LaunchedEffect(Unit) {
            while (true) {
                withFrameMillis { }
                clock.longValue = cupPongNowMs()
            }
        }
        val handleBack = remember { { showExit = true } }
        // Always enabled, so system back only opens the exit dialog and never leaves the game
        // directly.
        BackHandler(true, handleBack)
        
        // Gaming Sounds
        val rimSound = rememberBasketballRimSound()
        // Keyed on the counter, so it plays once per change; the greater-than-zero guard keeps the
        // first composition at zero silent. The bounce effect below follows the same rule.
        LaunchedEffect(ui.cupHitCount) {
            if (ui.cupHitCount > 0) rimSound()
        }
        val bounceSound = rememberPingPongBounceSound()
        LaunchedEffect(ui.bounceCount) {
            if (ui.bounceCount > 0) bounceSound()
        }
        val hitSound = rememberPingPongHitSound()
        val swishSound = rememberBasketballSwishSound()
        // Keyed on the list size, so it fires whenever the number of popped entries changes while
        // the list is not empty.
        LaunchedEffect(ui.popped.size) {
            if (ui.popped.isNotEmpty()) {
                hitSound()
                swishSound()
            }
        }
        val throwSound = rememberThrowSound()
        // Plays whenever the phase changes to anything other than Aiming, including on first
        // composition if the game starts outside Aiming.
        LaunchedEffect(ui.phase) {
            if (ui.phase != CupPongPhase.Aiming) throwSound()
        }
        // Turn-handoff cue.
        val isMyTurn = ui.turn == 0
        TurnPassedSound(isMyTurn, ui.winner == null)
        // Your-turn cue.
        val myTurnSound = rememberYourTurnSound()
        // Fires only when the turn value changes to 0 and the game has no winner yet.
        LaunchedEffect(ui.turn) {
            if (ui.turn == 0 && ui.winner == null) myTurnSound()
        }
        // Game-end cue: win or lose sound.
        val winSound = rememberGameWinSound()
        val loseSound = rememberGameLoseSound()
        // Winner 0 plays the win sound and 1 the lose sound; null or any other value plays
        // nothing.
        LaunchedEffect(ui.winner) {
            when (ui.winner) {
                0 -> winSound()
                1 -> loseSound()
            }
        }
        Box(
            modifier = Modifier.fillMaxSize().background(GameBackdrop),
            contentAlignment = Alignment.TopStart,
        ) {
            // The method reference is remembered per model so the board receives the same callback
            // across recompositions.
            CupPongBoard(
                ui,
                clock.longValue,
                remember(model) { model::throwBall },
                Modifier.fillMaxSize(),
            )
            // Shared player HUD; index 0 is the local player.
            val hudPlayers = listOf(0, 1).map { rel ->
                val id = if (rel == 0) model.selfId else model.playerIds.first { it != model.selfId }
                val name = model.nameOfRel(rel)
                val avatar = model.avatarOfRel(rel)
                // Each row's color comes from the other index's seat: rel 0 reads seats[1] and rel
                // 1 reads seats[0].
                val color = cupColors(ui.seats[1 - rel]).mid
                // The score shows hits out of 10. A row is marked active only when it is that
                // player's turn and there is no winner, and only the player on turn gets the turn
                // progress, with null treated as 0.
                HudPlayer(
                    id,
                    name,
                    avatar,
                    color,
                    "${ui.hits[rel]}/10".toPersianDigits(),
                    rel == ui.turn && ui.winner == null,
                    rel == 0,
                    if (rel == ui.turn) (ui.turnProgress ?: 0f) else 0f,
                )
            }
            GameHud(
                players = hudPlayers,
                onExit = { showExit = true },
                onPlayerClick = { profilePlayerId = it },
            )
            // Local aiming shows a prompt, opponent aiming shows their name, and every other phase
            // yields an empty string, which hides the banner.
            val status = when {
                ui.phase == CupPongPhase.Aiming && ui.turn == 0 -> "توپ را بگیر و به سمت هدف پرتاب کن"
                ui.phase == CupPongPhase.Aiming -> "${model.nameOfRel(1)} در حال نشانه‌گیری…"
                else -> ""
            }
            // Live chat overlay (online only — chat is null offline).
            if (chat != null && chatUi != null && selfUserId != null) {
                // The free-chat flag is true when the subscription status is null or active, and
                // false only for an explicitly inactive status. The last callback opens the
                // premium prompt.
                BoxScopeChat(
                    chatUi,
                    selfUserId,
                    remember(chat) { chat::toggleOpen },
                    remember(chat) { chat::close },
                    remember(chat) { chat::send },
                    remember(chat) { chat::setMuted },
                    remember(chat) { chat::open },
                    subState?.active != false,
                    remember(chat) { chat::sendQuick },
                    remember(subscription) { { subscription.promptPremium("برای چت آزاد در بازی اشتراک لازم است. پیام‌های آماده و واکنش‌ها رایگان‌اند.") } },
                    Modifier.fillMaxSize(),
                )
            }

            // While disconnected the cover replaces the status banner; the banner only appears
            // once connected and when the status is not empty.
            if (!ui.connected) {
                ConnectingCover(ui.connectionFailed, onBack)
            } else if (status.isNotEmpty()) {
                Text(
                    status,
                    color = AppColors.text,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center,
                    modifier = Modifier
                        .align(Alignment.TopCenter)
                        .then(Modifier.safeDrawingPadding())
                        .padding(start = 24.dp, end = 24.dp, top = 112.dp)
                        .background(Color(0x66000000), RoundedCornerShape(14.dp))
                        .padding(horizontal = 14.dp, vertical = 8.dp),
                )
            }
        }
        // Player profile dialog for the tapped HUD row.
        profilePlayerId?.let { id ->
            val pName = model.nameOf(id)
            val pAvatar = model.avatarOf(id)
            // Only the opponent in an online game is treated as a real player; offline opponents
            // and the local player never are.
            val isReal = model.isOnline && id != model.selfId
            PlayerProfileDialog(
                pName,
                pAvatar,
                isReal,
                {
                    profilePlayerId = null
                    // The dialog is closed before the profile screen is pushed, so it is not still
                    // open on return.
                    controllers.navigation.push(PlayerProfileScreen(id))
                },
                { profilePlayerId = null },
                if (model.isOnline) id else null,
                "cup_pong",
            )
        }

        // Once a winner exists this dialog is suppressed even if showExit is still true, leaving
        // only the result dialog.
        if (showExit && ui.winner == null) {
            AppConfirmDialog(
                "از بازی خارج می‌شوی؟",
                "با خروج، بازی را رها کرده‌ای.",
                "خروج",
                "ادامه‌ی بازی",
                { showExit = false; onBack() },
                { showExit = false },
            )
        }
        // Winner 0 is shown as a local win, 1 as the opponent's win, and any other value as a
        // draw. Online both buttons go back. Offline the confirm button replaces the screen with a
        // fresh offline game, and dismissing leaves through onBack.
        ui.winner?.let { w ->
            val title = when {
                w == 0 -> "تو برنده شدی!"
                w == 1 -> "${model.nameOfRel(1)} برنده شد"
                else -> "مساوی شد"
            }
            AppConfirmDialog(
                title,
                (
                    "${model.nameOfRel(0)}: ${ui.hits[0]}   |   " +
                        "${model.nameOfRel(1)}: ${ui.hits[1]}"
                ).toPersianDigits(),
                if (model.isOnline) "بازگشت" else "بازی دوباره",
                if (model.isOnline) "بازگشت" else "خروج",
                {
                    if (model.isOnline) onBack()
                    else controllers.navigation.replace(CupPongGameScreen())
                },
                onBack,
            )
        }
    }
}

/**
 * Table, cups and ball, projected with [CupPongCamera]. Cups and the ball are
 * depth-sorted and drawn back to front.
 */
@Composable
private fun CupPongBoard(
    ui: CupPongUiState,
    /** Current clock value, used to fade out popped cups. */
    clock: Long,
    onThrow: (pull: Float, curveBias: Float, aimX: Float, aimZ: Float) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Drag offset (px) of the pointer from where the gesture started.
    var drag by remember { mutableStateOf(Offset.Zero) }
    // True only between an accepted touch-down and its release; it switches the drawn ball from
    // the resting spot to the finger.
    var dragging by remember { mutableStateOf(false) }
    // Drag offset at release; keeps the ball drawn where it was let go until
    // the phase leaves Aiming or a short timeout passes.
    var released by remember { mutableStateOf<Offset?>(null) }
    val phase = ui.phase
    // Leaving Aiming clears the release point at once, so the in-flight ball from ui.ball takes
    // over.
    LaunchedEffect(phase) { if (ui.phase != CupPongPhase.Aiming) released = null }
    // Keyed on released, so each new release restarts the 700 ms timer; after it expires the ball
    // snaps back to the rest position if the phase is still Aiming.
    LaunchedEffect(released) { if (released != null) { delay(700); released = null } }

    val density = LocalDensity.current
    // Touches are accepted within twice this radius of the ball, which is 128 dp.
    val touchRadiusPx = with(density) { 64f.dp.toPx() }
    /** Upward flick speed (px/s) that gives a full (pull = 1) throw. */
    val maxFlickPx = with(density) { 2800f.dp.toPx() }

    // Aiming is only possible on the local player's turn.
    val canAim = ui.phase == CupPongPhase.Aiming && ui.turn == 0
    // Keyed on canAim, so the handler restarts whenever aiming becomes possible or impossible.
    // When aiming is not allowed it returns at once and consumes no touches.
    val gestureModifier = modifier.pointerInput(canAim) {
        if (!canAim) return@pointerInput
        // Built from the same modifier's size as the Canvas camera, so the rest point here matches
        // where the ball is drawn.
        val cam = CupPongCamera(size.width.toFloat(), size.height.toFloat())
        val (rx, ry) = cam.project(CupPongConfig.REST_X, CupPongConfig.REST_Y, CupPongConfig.REST_Z)
        val rest = Offset(rx, ry)
        awaitEachGesture {
            // Accepts the down even if another handler already consumed it.
            val down = awaitFirstDown(requireUnconsumed = false)
            // Ignore touches far from the ball, unless they start below it.
            val near = hypot(
                (down.position.x - rest.x).toDouble(), (down.position.y - rest.y).toDouble()
            ).toFloat() <= touchRadiusPx * 2f || down.position.y >= rest.y
            // Example: a touch 100 dp from the ball is accepted, and any touch at or below the
            // ball's screen y is accepted whatever its distance.
            if (!near) return@awaitEachGesture
            dragging = true
            drag = Offset.Zero
            down.consume()
            // Track pointer samples to estimate the flick velocity at release.
            val tracker = FlickTracker().apply { add(down.uptimeMillis, down.position) }
            // Follows only the pointer that started the gesture and ends when it lifts or
            // vanishes; drag stays relative to the first touch point.
            while (true) {
                val event = awaitPointerEvent()
                val change = event.changes.firstOrNull { it.id == down.id }
                if (change == null || !change.pressed) break
                tracker.add(change.uptimeMillis, change.position)
                drag = change.position - down.position
                change.consume()
            }
            val dragAtUp = drag
            val velocity = tracker.velocity() // px/s, down-positive
            // Upward speed maps linearly onto pull, so an upward flick at 1400 dp/s gives 0.5 and
            // any downward flick gives 0. Sideways speed reaches a bias of ±1 at 60% of the full
            // speed, which is 1680 dp/s.
            val pull = (-velocity.y / maxFlickPx).coerceIn(0f, 1f)
            val curveBias = (velocity.x / (maxFlickPx * 0.6f)).coerceIn(-1f, 1f)
            // The drag state is reset before the throw decision, so a rejected flick also returns
            // the ball to rest.
            dragging = false
            drag = Offset.Zero
            // Only a fast enough upward flick throws.
            if (pull > 0.12f) {
                released = dragAtUp
                // Unprojects the release point at the resting ball's height; the second component
                // is then used as the table z.
                val (aimX, aimY) = cam.unproject(rest.x + dragAtUp.x, rest.y + dragAtUp.y, CupPongConfig.REST_Y)
                val p = pull.coerceIn(0f, 1f)
                val ax = aimX.coerceIn(-1f, 1f)
                val az = aimY.coerceIn(-0.5f, 0.9f)
                // The base trajectory is used only for its vertical and forward speeds, which
                // screenAt reads to predict the early flight.
                val base = throwFromPull(p, 0f)
                // For a clear upward flick, pick the curve so the early flight
                // follows the flick direction on screen.
                val flightBias = if (velocity.y < -200f) {
                    val (earlyX, earlyZ) = screenAt(cam, ax, az, 0.02f, base, 0f)
                    val (lateX, _) = screenAt(cam, ax, az, 0.02f, base, 1f)
                    val span = lateX - earlyX
                    if (abs(span) > 1e-4f && abs(earlyZ) > 1e-4f) {
                        // Solve the curve bias from the flick direction relative
                        // to how a sideways speed shifts the ball on screen.
                        val drift = (earlyZ * (velocity.x / velocity.y) - earlyX)
                        (drift / span) / (0.9f * (1f + abs(ax)))
                    } else curveBias
                } else curveBias
                // The aim values get the same clamps as ax and az, so the throw starts where the
                // released ball is drawn.
                onThrow(p, flightBias.coerceIn(-1f, 1f), aimX.coerceIn(-1f, 1f), aimY.coerceIn(-0.5f, 0.9f))
            }
        }
    }

    Canvas(gestureModifier) {
        val cam = CupPongCamera(size.width, size.height)
        drawCasinoBackdrop()
        drawTable(cam)

        data class Item(val z: Float, val draw: () -> Unit)
        val items = mutableListOf<Item>()
        // Upright cups of the target rack, plus recently popped cups of the
        // opponent's rack fading out.
        for (cup in ui.targetRack) items.add(Item(cup.z) { drawCup(cam, cup, 1f) })
        // Only popped cups owned by the index opposite the current turn are drawn. Alpha falls
        // linearly from 1 at the pop to 0 at 450 ms, so a cup popped 225 ms ago draws at 0.5, and
        // older ones are skipped.
        for ((cup, since, ownerIdx) in ui.popped) {
            if (ownerIdx != 1 - ui.turn) continue
            val t = 1f - (clock - since) / 450f
            if (t > 0f) items.add(Item(cup.z) { drawCup(cam, cup, t) })
        }
        // Ball: in flight, following the drag, held at the release point, or
        // resting.
        val ball = ui.ball?.let { Triple(it.x, it.y, it.z) }
            ?: if (ui.phase == CupPongPhase.Aiming && (dragging || released != null)) {
                val p = if (dragging) drag else released ?: Offset.Zero
                val (rx, ry) = cam.project(
                    CupPongConfig.REST_X, CupPongConfig.REST_Y, CupPongConfig.REST_Z
                )
                // Uses the same unprojection and clamps as the throw, so the ball drawn under the
                // finger matches the aim that will be sent.
                val (ax, az) = cam.unproject(rx + p.x, ry + p.y, CupPongConfig.REST_Y)
                Triple(ax.coerceIn(-1f, 1f), CupPongConfig.REST_Y, az.coerceIn(-0.5f, 0.9f))
            } else if (ui.phase == CupPongPhase.Aiming) Triple(
                CupPongConfig.REST_X, CupPongConfig.REST_Y, CupPongConfig.REST_Z
            ) else null
        if (ball != null) {
            val (bx, by, bz) = ball
            items.add(Item(bz) { drawBall(cam, bx, by, bz, Offset.Zero) })
        }
        // Larger z is drawn first, so nearer cups and the ball paint over farther ones.
        items.sortedByDescending { it.z }.forEach { it.draw() }
    }
}

/**
 * Full-screen cover shown while connecting to the game, or with an error and a
 * back button when connecting failed.
 */
@Composable
private fun ConnectingCover(failed: Boolean, onBack: () -> Unit) {
    // When connecting failed, the message gets a close button that calls onBack; while still
    // connecting there is no button.
    Box(
        modifier = Modifier.fillMaxSize().background(Color(0xCC0E1438)),
        contentAlignment = Alignment.Center,
    ) {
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
            if (failed) AppIconPillButton(
                Res.drawable.fi_rr_cross_small, onClick = onBack
            )
        }
    }
}

/** Screen-space offset of the ball after [dt] seconds of flight from the aim
 * point, with [lateral] as its sideways speed. */
private fun screenAt(
    cam: CupPongCamera, aimX: Float, aimZ: Float, dt: Float,
    trajectory: Throw, lateral: Float
): Pair<Float, Float> {
    // Takes a straight-line step of dt seconds from the aim point at rest height, moving by
    // lateral in x and by the trajectory's vertical and forward speeds. No acceleration is
    // applied, so the result only holds for small dt, and the call sites use 0.02 s.
    val (o0x, o0y) = cam.project(aimX, CupPongConfig.REST_Y, aimZ)
    val (ux, uy) = cam.project(
        aimX + lateral * dt,
        CupPongConfig.REST_Y + trajectory.vyF * dt,
        aimZ + trajectory.vzF * dt
    )
    return (ux - o0x) to (uy - o0y)
}

/**
 * Paints a vertical gradient, then a grid of stroked diamonds, then a radial glow centred at 45%
 * of the height with a radius equal to the width.
 */
private fun DrawScope.drawCasinoBackdrop() {
    drawRect(Brush.verticalGradient(listOf(Color(0xFF3B1226), Color(0xFF5A1B33), Color(0xFF2A1233))))
    // Example: a 1080 px wide canvas gives cells of about 154 px. Both loops start one cell before
    // the edge and run one cell past it, so partial diamonds cover every border.
    val diamond = size.width / 7f
    val diamondColor = Color(0xFFE8B75A).copy(alpha = 0.1f)
    var row = -diamond
    while (row < size.height + diamond) {
        var col = -diamond
        while (col < size.width + diamond) {
            val path = Path().apply {
                moveTo(col, row - diamond / 2f)
                lineTo(col + diamond / 2f, row)
                lineTo(col, row + diamond / 2f)
                lineTo(col - diamond / 2f, row)
                close()
            }
            drawPath(path, diamondColor, style = Stroke(1.5f))
            col += diamond
        }
        row += diamond
    }
    drawRect(
        Brush.radialGradient(
            listOf(Color(0x33FFD27A), Color.Transparent),
            Offset(size.width / 2f, size.height * 0.45f),
            size.width,
        )
    )
}

/**
 * The table is a quad on the y = 0 plane spanning x from -TABLE_HALF_WIDTH to +TABLE_HALF_WIDTH
 * and z from 0 to TABLE_LENGTH, with a white outline and a centre line along z.
 */
private fun DrawScope.drawTable(cam: CupPongCamera) {
    val hw = CupPongConfig.TABLE_HALF_WIDTH
    val deep = CupPongConfig.TABLE_LENGTH
    fun p(x: Float, z: Float) = cam.project(x, 0f, z).let { (px, py) -> Offset(px, py) }
    val corners = Path().apply {
        val a = p(-hw, 0f); val b = p(-hw, deep); val c = p(hw, deep); val d = p(hw, 0f)
        moveTo(a.x, a.y); lineTo(b.x, b.y); lineTo(c.x, c.y); lineTo(d.x, d.y); close()
    }
    val rimY = p(-hw, 0f)
    val rimRight = p(hw, 0f).x
    val leftX = p(-hw, 0f).x
    // A dark rim strip hangs from the near-left corner across the near edge's width, with its
    // height scaled at z = 0.
    drawRect(color = Color(0xFF2B1B10), topLeft = rimY, size = Size(rimRight - leftX, cam.scaleAt(0f) * 0.12f))
    // Taking the smaller y of the near and far edges as the start keeps the gradient running top
    // to bottom on screen.
    drawPath(
        corners,
        Brush.verticalGradient(
            listOf(Color(0xFF2E7D5A), Color(0xFF3FA574)),
            startY = rimY.y.coerceAtMost(p(0f, deep).y),
            endY = rimY.y,
        )
    )
    drawPath(corners, Color.White, style = Stroke(width = cam.scaleAt(0f) * 0.05f))
    drawLine(Color.White, p(0f, 0f), p(0f, deep), cam.scaleAt(1f) * 0.03f)
}

private fun DrawScope.drawCup(cam: CupPongCamera, cup: Cup, alpha: Float) {
    // Integer division means every id within the same block of 100 shares one color style.
    val style = cupColors(cup.id / 100)
    val h = CupPongConfig.CUP_HEIGHT
    val rb = CupPongConfig.CUP_BOTTOM_RADIUS
    val rt = CupPongConfig.CUP_TOP_RADIUS
    val (bx, by) = cam.project(cup.x, 0f, cup.z)
    val (tx, ty) = cam.project(cup.x, h, cup.z)
    // rxAt gives the horizontal screen half-width of radius r at height y; rzAt gives half the
    // vertical screen span between z + r and z - r, which is the ellipse's squashed radius.
    fun rxAt(r: Float, y: Float): Float =
        abs(cam.project(cup.x + r, y, cup.z).first - cam.project(cup.x, y, cup.z).first)
    fun rzAt(r: Float, y: Float): Float =
        abs(cam.project(cup.x, y, cup.z + r).second - cam.project(cup.x, y, cup.z - r).second) / 2f
    val rbx = rxAt(rb, 0f); val rbz = rzAt(rb, 0f)
    val rtx = rxAt(rt, h); val rtz = rzAt(rt, h)
    // The shadow is 1.4 times wider and 1.2 times taller than the base ellipse and fades with the
    // cup's alpha.
    drawOval(
        Color.Black.copy(alpha = 0.3f * alpha),
        Offset(bx - rbx * 1.4f, by - rbz * 1.2f), Size(rbx * 2.8f, rbz * 2.4f)
    )
    // Outline: top-left edge down to the base, along the front half of the base ellipse (sweeping
    // from 180° through the bottom to 0°), up to the top-right edge, then closed across the top.
    drawPath(
        Path().apply {
            moveTo(tx - rtx, ty)
            lineTo(bx - rbx, by)
            arcTo(Rect(bx - rbx, by - rbz, bx + rbx, by + rbz), 180f, -180f, false)
            lineTo(tx + rtx, ty)
            close()
        },
        Brush.horizontalGradient(
            listOf(style.dark.copy(alpha = alpha), style.mid.copy(alpha = alpha), style.dark.copy(alpha = alpha)),
            startX = tx - rtx, endX = tx + rtx,
        )
    )
    // The white rim is drawn first, and a slightly smaller bluish-white oval inside it forms the
    // cup's opening.
    drawOval(Color.White.copy(alpha = alpha), Offset(tx - rtx, ty - rtz), Size(rtx * 2f, rtz * 2f))
    drawOval(
        Color(0xFFDDE3F0).copy(alpha = alpha),
        Offset(tx - rtx * 0.82f, ty - rtz * 0.78f), Size(rtx * 1.64f, rtz * 1.56f)
    )
}

/**
 * The ball's radius follows the camera scale at its depth and height. Every call site passes
 * Offset.Zero as screenOffset.
 */
private fun DrawScope.drawBall(
    cam: CupPongCamera, gx: Float, gy: Float, gz: Float, screenOffset: Offset
) {
    val ball = cam.project(gx, gy, gz)
    val s = cam.scaleAt(gz, gy)
    val r = CupPongConfig.BALL_RADIUS * s
    val ground = cam.project(gx, 0f, gz)
    // The shadow's alpha shrinks with height: 1 at y = 0, 0.5 at y = 1.25, and clamped to 0.15
    // from about y = 2.1 upward.
    val lift = (1f - gy / 2.5f).coerceIn(0.15f, 1f)
    // Shadow only while the ball is above the table.
    if (abs(gx) <= CupPongConfig.TABLE_HALF_WIDTH && gz in 0f..CupPongConfig.TABLE_LENGTH && gy >= 0f){
        drawOval(
            Color.Black.copy(alpha = 0.3f * lift),
            Offset(ground.first - r, ground.second - r * 0.45f), Size(r * 2f, r * 0.9f)
        )
    }
    // Below the table the ball fades out: at y = -0.25 it draws at half alpha, and at y = -0.5 or
    // lower nothing is drawn.
    val alpha = if (gy >= 0f) 1f else (1f + gy / 0.5f).coerceIn(0f, 1f)
    if (alpha <= 0f) return
    val center = Offset(ball.first + screenOffset.x, ball.second + screenOffset.y)
    drawCircle(Color.White, r, center, alpha = alpha)
    // A small orange highlight is offset up and left at 35% of the ball's alpha, and an outline at
    // least 1 px wide is drawn last.
    drawCircle(
        Color(0xFFFFB547), r * 0.62f, center - Offset(r * 0.12f, r * 0.12f),
        alpha = alpha * 0.35f
    )
    drawCircle(Color(0x33000000), r, center, style = Stroke(width = max(1f, r * 0.08f)), alpha = alpha)
}
