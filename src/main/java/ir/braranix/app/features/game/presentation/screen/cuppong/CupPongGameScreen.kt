package ir.braranix.app.features.game.presentation.screen.cuppong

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
import ir.braranix.app.features.game.presentation.screen.razjangal.gameBackdrop
import ir.braranix.app.features.players.presentation.screen.playerProfile.PlayerProfileScreen
import ir.braranix.app.features.subscription.application.SubscriptionManager
import ir.braranix.app.shared.rooms.RoomPlayerDto
import kotlin.random.Random
import kotlinx.coroutines.launch

class CupPongGameScreen(
    private val roomId: String? = null,
    private val players: List<RoomPlayerDto> = emptyList(),
    private val selfUserId: String? = null,
) : BaseSimpleScreen() {
    /**
     * Swipe-back is off so that leaving always goes through the exit confirmation below.
     */
    override val swipeBackEnabled: Boolean = false

    /**
     * The random suffix gives every instance its own key, so a replacement screen gets fresh
     * screen models instead of reusing the finished game's state.
     */
    override val key: String = "${this::class.simpleName}-${Random.nextLong()}"

    companion object {
        fun online(roomId: String, players: List<RoomPlayerDto>, selfUserId: String) =
            CupPongGameScreen(roomId, players, selfUserId)
    }

    @Composable
    override fun Content(controllers: ScreenControllers) {
        LockScreenOrientation(ScreenOrientationLock.PORTRAIT)
        // Online play needs both roomId and selfUserId; if either is null the offline model is
        // used. The room id in the tag keeps models for different rooms apart.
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
        val chatUi = chat?.state?.collectAsState()?.value
        val koin = org.koin.compose.currentKoinScope()
        val subscription = remember(koin) { koin.get<SubscriptionManager>() }
        val subState by subscription.status.collectAsState()
        val onBack: () -> Unit = remember(model, scope, controllers) {
            {
                // Online, leaving runs leaveGame in a coroutine; offline, popping the screen is
                // enough.
                if (model.isOnline) scope.launch { leaveGame(model, controllers) }
                else controllers.navigation.pop()
            }
        }
        var showExit by remember { mutableStateOf(false) }
        // Player whose profile dialog is open; null while the dialog is closed.
        var profilePlayerId by remember { mutableStateOf<String?>(null) }
        // Current time in ms, refreshed every frame and passed to the board.
        val clock = remember { mutableLongStateOf(cupPongNowMs()) }
        // withFrameMillis suspends until the next frame, so the clock ticks once per frame. The
        // loop is cancelled when the screen leaves composition.
        LaunchedEffect(Unit) {
            while (true) {
                withFrameMillis { }
                clock.longValue = cupPongNowMs()
            }
        }
        val handleBack = remember { { showExit = true } }
        // Always enabled: system back opens the exit dialog instead of leaving at once.
        BackHandler(true, handleBack)
        
        // Gaming Sounds
        val rimSound = rememberBasketballRimSound()
        // Keyed on the counter, so the sound plays once per increment. The > 0 check keeps it
        // silent on first composition.
        LaunchedEffect(ui.cupHitCount) {
            if (ui.cupHitCount > 0) rimSound()
        }
        val bounceSound = rememberPingPongBounceSound()
        LaunchedEffect(ui.bounceCount) {
            if (ui.bounceCount > 0) bounceSound()
        }
        val hitSound = rememberPingPongHitSound()
        val swishSound = rememberBasketballSwishSound()
        // Keyed on the size, so any change in the popped set plays both sounds, unless the set is
        // empty.
        LaunchedEffect(ui.popped.size) {
            if (ui.popped.isNotEmpty()) {
                hitSound()
                swishSound()
            }
        }
        val throwSound = rememberThrowSound()
        // Fires on every phase change away from Aiming. It also fires on first composition if the
        // game opens outside Aiming.
        LaunchedEffect(ui.phase) {
            if (ui.phase != CupPongPhase.Aiming) throwSound()
        }
        // Turn-handoff cue.
        val isMyTurn = ui.turn == 0
        TurnPassedSound(isMyTurn, ui.winner == null)
        // Your-turn cue.
        val myTurnSound = rememberYourTurnSound()
        LaunchedEffect(ui.turn) {
            if (ui.turn == 0 && ui.winner == null) myTurnSound()
        }
        // Game-end cue: win or lose sound.
        val winSound = rememberGameWinSound()
        val loseSound = rememberGameLoseSound()
        // Any winner value other than 0 or 1 (a draw, see the result dialog) plays no sound.
        LaunchedEffect(ui.winner) {
            when (ui.winner) {
                0 -> winSound()
                1 -> loseSound()
            }
        }
        Box(
            modifier = Modifier.fillMaxSize().background(gameBackdrop),
            contentAlignment = Alignment.TopStart,
        ) {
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
                // The relative index rel reads seat entry 1 - rel; player 0 takes its colour from
                // seats[1].
                val color = cupColors(ui.seats[1 - rel]).mid
                HudPlayer(
                    id,
                    name,
                    avatar,
                    color,
                    toPersianDigits("${ui.hits[rel]}/10"),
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
            // An empty status hides the banner.
            val status = when {
                ui.phase == CupPongPhase.Aiming && ui.turn == 0 -> "توپ را بگیر و به سمت هدف پرتاب کن"
                ui.phase == CupPongPhase.Aiming -> "${model.nameOfRel(1)} در حال نشانه‌گیری…"
                else -> ""
            }
            // Live chat overlay (online only — chat is null offline).
            if (chat != null && chatUi != null && selfUserId != null) {
                BoxScopeChat(
                    chatUi,
                    selfUserId,
                    remember(chat) { chat::toggleOpen },
                    remember(chat) { chat::close },
                    remember(chat) { chat::sendQuick },
                    remember(chat) { chat::sendEmoji },
                    remember(chat) { chat::toggleMute },
                    subState?.active != false,
                    remember(chat) { chat::sendText },
                    remember(subscription) { { subscription.promptPremium("برای چت آزاد در بازی اشتراک لازم است. پیام‌های آماده و واکنش‌ها رایگان‌اند.") } },
                    Modifier.fillMaxSize(),
                )
            }

            // Until the game connects, the connecting cover replaces the status banner.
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
            // Only an online opponent counts as a real player; the local user and offline
            // opponents do not.
            val isReal = model.isOnline && id != model.selfId
            PlayerProfileDialog(
                pName,
                pAvatar,
                isReal,
                {
                    // The dialog is closed before pushing, so it is not still open on return.
                    profilePlayerId = null
                    controllers.navigation.push(PlayerProfileScreen(id))
                },
                { profilePlayerId = null },
                if (model.isOnline) id else null,
                "cup_pong",
            )
        }

        // Once a winner exists the exit dialog is suppressed, and the result dialog handles
        // leaving.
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
        ui.winner?.let { w ->
            val title = when {
                w == 0 -> "تو برنده شدی!"
                w == 1 -> "${model.nameOfRel(1)} برنده شد"
                else -> "مساوی شد"
            }
            AppConfirmDialog(
                title,
                toPersianDigits(
                    "${model.nameOfRel(0)}: ${ui.hits[0]}   |   " +
                        "${model.nameOfRel(1)}: ${ui.hits[1]}",
                ),
                if (model.isOnline) "بازگشت" else "بازی دوباره",
                if (model.isOnline) "بازگشت" else "خروج",
                {
                    // Online, both buttons leave the room. Offline, the confirm button swaps in a
                    // new offline screen and starts a fresh game.
                    if (model.isOnline) onBack()
                    else controllers.navigation.replace(CupPongGameScreen())
                },
                onBack,
            )
        }
    }
}
