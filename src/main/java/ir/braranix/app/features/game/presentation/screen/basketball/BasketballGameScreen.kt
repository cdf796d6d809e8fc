package ir.braranix.app.features.game.presentation.screen.basketball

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
import ir.braranix.app.shared.rooms.RoomPlayerDto

import kotlinx.coroutines.launch

import kotlin.random.Random

import org.koin.compose.koinInject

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

    override val swipeBackEnabled: Boolean = false

    /**
     * The random suffix gives every instance its own key, so a new screen built for "play again"
     * gets fresh screen models instead of reusing the finished game's.
     */
    override val key: String = this::class.simpleName + "-" + Random.nextLong()

    @Composable
    override fun Content(controllers: ScreenControllers) {
        LockScreenOrientation(ScreenOrientationLock.PORTRAIT)

        // A game is online only when both roomId and selfUserId are set. If either is missing, the
        // offline model is used.
        val viewModel: BasketballController = if (roomId != null && selfUserId != null) {
            val realtimeClient = koinInject<RealtimeClient>()
            // The room id in the tag keeps models of different rooms apart.
            rememberScreenModel<OnlineBasketballViewModel>(
                tag = "basketball-online-$roomId",
            ) { OnlineBasketballViewModel(roomId, selfUserId, players, realtimeClient) }
        } else {
            rememberScreenModel<OfflineBasketballViewModel>(
                tag = "basketball",
            ) { OfflineBasketballViewModel() }
        }
        val state by viewModel.uiState.collectAsState()
        val scope = rememberCoroutineScope()

        // چت فقط در بازیِ آنلاین هست.
        val chatViewModel: GameChatScreenModel? =
            if (roomId != null && selfUserId != null) {
                val realtimeClient = koinInject<RealtimeClient>()
                rememberScreenModel<GameChatScreenModel>(
                    tag = "basketball-chat-$roomId",
                ) {
                    // Falls back to "من" when the user is not in the player list.
                    val myName = players.firstOrNull { it.userId == selfUserId }?.displayName ?: "من"
                    GameChatScreenModel(roomId, selfUserId, myName, viewModel.avatarOf(selfUserId), realtimeClient)
                }
            } else {
                null
            }
        val chatState = chatViewModel?.state?.collectAsState()?.value

        val subscriptionManager = koinInject<SubscriptionManager>()
        val clubStatus by subscriptionManager.status.collectAsState()

        // در بازی آنلاین از اتاق بیرون می‌رود، در آفلاین فقط صحنه را می‌بندد.
        val leave: () -> Unit = remember(viewModel, scope, controllers) {
            {
                if (viewModel.isOnline) {
                    scope.launch { viewModel.leaveGame(controllers) }
                } else {
                    controllers.navigation.pop()
                }
            }
        }
        val exit = remember { mutableStateOf(false) }
        val selectedPlayerId = remember { mutableStateOf<String?>(null) }
        val guidePrefs = remember { createFeedbackPrefsStorage() }
        // The tutorial opens on the first entry until it has been marked as seen.
        val guide = remember { mutableStateOf(!basketballTutorialSeen(guidePrefs)) }
        // دکمهٔ بازگشت پیش از خروج تأیید می‌گیرد.
        BackHandler(true) { exit.value = true }

        val bounceSound = rememberBasketballBounceSound()
        val rimSound = rememberBasketballRimSound()
        val swishSound = rememberBasketballSwishSound()
        // These effects fire each time a counter changes. The > 0 guard keeps the first
        // composition, where counts start at zero, silent.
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
        // The throw sound plays on entering Shooting, not again while the phase stays the same.
        LaunchedEffect(state.phase) {
            if (state.phase == BasketballPhase.Shooting) throwSound()
        }
        TurnPassedSound(state.turn == 0, state.winner == null)
        val yourTurnSound = rememberYourTurnSound()
        // Keyed on turnIndex so the cue plays on every new turn, even if turn itself holds the
        // same value as before.
        LaunchedEffect(state.turnIndex) {
            if (state.turn == 0 && state.winner == null) yourTurnSound()
        }
        val winSound = rememberGameWinSound()
        val loseSound = rememberGameLoseSound()
        // 0 is this user and 1 the opponent. Any other value, such as a draw, plays nothing.
        LaunchedEffect(state.winner) {
            when (state.winner) {
                0 -> winSound()
                1 -> loseSound()
            }
        }

        // تپشِ کوتاه هنگامِ گل شدنِ توپ.
        val hitPulse = remember { Animatable(0f) }
        // A new basket restarts this effect, cancelling any running pulse and snapping back to
        // full before fading to 0.
        LaunchedEffect(state.basketCount) {
            if (state.basketCount > 0) {
                hitPulse.snapTo(1f)
                hitPulse.animateTo(0f)
            }
        }

        Box(modifier = Modifier.fillMaxSize().background(GameBackdrop)) {
            BasketballCourt(
                state = state,
                hitPulse = hitPulse.value,
                onShoot = viewModel::shoot,
                modifier = Modifier.fillMaxSize(),
            )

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
                // playerIds must hold an id other than selfId, or first throws.
                ir.braranix.app.features.game.presentation.hud.HudPlayer(
                    id = id,
                    name = viewModel.nameOfRel(rel),
                    avatar = viewModel.avatarOfRel(rel),
                    color = PlayerColors[rel],
                    score = state.scores[rel].toString().toPersianDigits(),
                    isTurn = rel == state.turn && state.winner == null,
                    isHuman = rel == 0,
                    maxShots = 5,
                    shotsRemaining = if (rel == state.turn && state.winner == null) {
                        // The active player shows shots left, e.g. 5 - 2 taken = 3. Everyone else
                        // shows the full 5.
                        5 - state.shotsTaken
                    } else {
                        5
                    },
                )
            }
            ir.braranix.app.features.game.presentation.hud.GameHud(
                players = chips,
                onLeaveClick = { exit.value = true },
                onHelpClick = { guide.value = true },
                onPlayerClick = { id -> selectedPlayerId.value = id },
            )

            // Empty during Shooting, so no hint box is drawn then.
            val help = if (state.phase == BasketballPhase.Aiming && state.turn == 0) {
                "توپ را بگیر و به سمت حلقه پرتاب کن"
            } else if (state.phase == BasketballPhase.Aiming) {
                "${viewModel.nameOfRel(1)} در حال نشانه\u200cگیری…"
            } else {
                ""
            }
            // The banner shows only while connected. The tap does nothing offline, because the
            // cast yields null.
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

            // While disconnected, the cover takes the place of the hint.
            if (!state.connected) {
                ConnectingCover(
                    connectionFailed = state.connectionFailed,
                    onLeave = leave,
                )
            } else if (help.isNotEmpty()) {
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

        // A null club status counts as active, so free chat stays open until the status says
        // otherwise.
        if (chatViewModel != null && chatState != null && selfUserId != null) {
            BoxScopeChat(
                chatState,
                selfUserId,
                chatViewModel::open,
                chatViewModel::close,
                chatViewModel::send,
                chatViewModel::sendReaction,
                chatViewModel::clearError,
                clubStatus?.active != false,
                chatViewModel::sendPreset,
                {
                    subscriptionManager.promptPremium(
                        "برای چت آزاد در بازی اشتراک لازم است. پیام\u200cهای آماده و واکنش\u200cها رایگان\u200cاند."
                    )
                },
                Modifier.fillMaxSize(),
            )
        }

        selectedPlayerId.value?.let { id ->
            PlayerProfileDialog(
                viewModel.nameOf(id),
                viewModel.avatarOf(id),
                viewModel.isOnline && id != viewModel.selfId,
                {
                    // The selection is cleared before the push, so the dialog is closed when the
                    // user comes back.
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
                // The tutorial is stored as seen only on dismissal, so an interrupted first view
                // shows again.
                markBasketballTutorialSeen(guidePrefs)
            }
        }

        // Once there is a winner, the result dialog replaces the exit confirmation.
        if (exit.value && state.winner == null) {
            AppConfirmDialog(
                "از بازی خارج می\u200cشوی؟",
                "با خروج، بازی را رها کرده\u200cای.",
                "خروج",
                "ادامه\u200cی بازی",
                {
                    // The flag is reset first, so the dialog is gone even if leave() only launches
                    // a coroutine.
                    exit.value = false
                    leave()
                },
                { exit.value = false },
            )
        }

        state.winner?.let { winner ->
            val title = when (winner) {
                // Winner 0 is this user, 1 the opponent, anything else a draw.
                0 -> "تو برنده شدی!"
                1 -> viewModel.nameOfRel(1) + " برنده شد"
                else -> "مساوی شد"
            }
            val message = (
                "${viewModel.nameOfRel(0)}: ${state.scores[0]}   |   " +
                    "${viewModel.nameOfRel(1)}: ${state.scores[1]}"
                ).toPersianDigits()
            // Online, both buttons leave the room. Offline, confirm starts a new game and dismiss
            // exits.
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
                        // replace drops this screen, and the new instance's key gives the offline
                        // model a clean state.
                        controllers.navigation.replace(BasketballGameScreen())
                    }
                },
                leave,
            )
        }
    }

    companion object {
        fun online(
            roomId: String,
            players: List<RoomPlayerDto>,
            selfUserId: String,
        ): BasketballGameScreen = BasketballGameScreen(roomId, players, selfUserId)
    }
}
