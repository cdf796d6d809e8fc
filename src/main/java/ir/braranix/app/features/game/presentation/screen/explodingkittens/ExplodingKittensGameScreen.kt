/*
 * Renders an Exploding Kittens table, playing on the device or on a realtime room depending on
 * which constructor arguments are present. Content picks an online or offline
 * ExplodingKittensGameController, collects its uiState, and uses EkLogic to derive the turn, nope,
 * favor and reinsert flags that drive the seats, piles, log, hand fan and every modal dialog. A
 * hand tap goes through onCardTap, which either calls a controller action or stores a pending
 * action in pickAction; TargetDialog then turns that into a play spec. Card flights depend on
 * seat, pile and hand-card anchors recorded during layout, which the overlay loop reads after the
 * table column has been placed.
 */
package ir.braranix.app.features.game.presentation.screen.explodingkittens

import cafe.adriel.voyager.core.annotation.InternalVoyagerApi
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInRoot
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.unit.times
import cafe.adriel.voyager.core.model.rememberScreenModel
import cafe.adriel.voyager.navigator.internal.BackHandler
import ir.braranix.app.core.realtime.RealtimeClient
import ir.braranix.app.coreui.app.LockScreenOrientation
import ir.braranix.app.coreui.app.ScreenOrientationLock
import ir.braranix.app.coreui.component.AppConfirmDialog
import ir.braranix.app.coreui.component.toPersianDigits
import ir.braranix.app.coreui.overlay.dialog.AppDialogWindow
import ir.braranix.app.coreui.overlay.notification.LocalNotificationController
import ir.braranix.app.coreui.overlay.notification.NotificationController
import ir.braranix.app.coreui.screen.base.BaseSimpleScreen
import ir.braranix.app.coreui.screen.base.ScreenControllers
import ir.braranix.app.coreui.sound.TurnPassedSound
import ir.braranix.app.coreui.sound.rememberGameLoseSound
import ir.braranix.app.coreui.sound.rememberGameWinSound
import ir.braranix.app.coreui.sound.rememberSoundEffect
import ir.braranix.app.coreui.sound.rememberYourTurnSound
import ir.braranix.app.coreui.theme.AppColors
import ir.braranix.app.features.game.presentation.chat.BoxScopeChat
import ir.braranix.app.features.game.presentation.chat.GameChatScreenModel
import ir.braranix.app.features.game.presentation.chat.GameChatUiState
import ir.braranix.app.features.game.presentation.hud.GameHud
import ir.braranix.app.features.game.presentation.hud.HudPlayer
import ir.braranix.app.features.game.presentation.hud.PlayerProfileDialog
import ir.braranix.app.features.players.presentation.screen.playerProfile.PlayerProfileScreen
import ir.braranix.app.features.settings.data.createFeedbackPrefsStorage
import ir.braranix.app.features.subscription.application.SubscriptionManager
import ir.braranix.app.shared.engine.games.explodingkittens.EkCard
import ir.braranix.app.shared.engine.games.explodingkittens.EkLogic
import ir.braranix.app.shared.rooms.RoomPlayerDto
import kotlin.random.Random
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.koin.compose.koinInject
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.RepeatMode
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.TextButton
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.window.DialogProperties
import ir.braranix.app.coreui.component.AppCard
import ir.braranix.app.features.game.presentation.screen.razjangal.GameBackdrop

/**
 * Exploding Kittens game screen — a full-screen table (backdrop + seats +
 * deck / discard piles + fanned hand + log). Shared between the offline and
 * online controllers via the [ExplodingKittensGameController] interface.
 *
 * Without a room this plays offline on the device; [online] opens a realtime
 * multiplayer table for a room.
 */
class ExplodingKittensGameScreen(
    private val roomId: String? = null,
    private val players: List<RoomPlayerDto> = emptyList(),
    private val selfUserId: String? = null,
) : BaseSimpleScreen() {
    // The game table is a modal session — swipe-back would throw the player out
    // mid-hand, so back goes through the guarded exit prompt instead.
    override val swipeBackEnabled: Boolean = false

    /**
     * The random suffix gives each instance its own Voyager key. Screen models remembered under
     * that key therefore start fresh for each instance. The offline rematch created by replace
     * below gets a new game instead of reusing the finished one.
     */
    override val key: String = "${this::class.simpleName}-${Random.nextLong()}"

    /**
     * The opt-in is needed for Voyager's BackHandler, which is imported from its internal package.
     */
    @OptIn(InternalVoyagerApi::class)
    @Composable
    override fun Content(controllers: ScreenControllers) {
        // All sizes below are fractions of the available height, so the layout assumes the short
        // landscape side.
        LockScreenOrientation(ScreenOrientationLock.LANDSCAPE)
        // Online only when both the room and self are known; otherwise offline.
        val ekScreenModel: ExplodingKittensGameController =
            if (roomId != null && selfUserId != null) {
                // Both the online game model and the chat model get the realtime client from Koin.
                val client = koinInject<RealtimeClient>()
                // The tag includes the room id, so two rooms never share one remembered game
                // model.
                rememberScreenModel(tag = "ek-online-$roomId") {
                    OnlineExplodingKittensGameViewModel(roomId, selfUserId, players, client)
                }
            } else {
                // Offline play uses a single fixed tag. Because the screen key differs per
                // instance, a new screen still gets a new model.
                rememberScreenModel(tag = "ek") { OfflineExplodingKittensGameViewModel() }
            }
        // Every emission of uiState recomposes the screen, and all derived values below are
        // recomputed from this snapshot.
        val state by ekScreenModel.uiState.collectAsState()
        val scope = rememberCoroutineScope()

        // In-room chat exists only for an online table; null offline.
        val chatScreenModel: GameChatScreenModel? =
            if (roomId != null && selfUserId != null) {
                // roomId and selfUserId are constructor vals, so this branch is stable across
                // recompositions. The conditional remember and collectAsState calls therefore keep
                // a consistent call order.
                val client = koinInject<RealtimeClient>()
                rememberScreenModel(tag = "ek-chat-$roomId") {
                    // If the self user is missing from players, the chat name falls back to a
                    // fixed default. The avatar comes from the game model.
                    GameChatScreenModel(
                        roomId,
                        selfUserId,
                        players.firstOrNull { it.userId == selfUserId }?.displayName ?: "من",
                        ekScreenModel.avatarOf(selfUserId),
                        client,
                    )
                }
            } else {
                null
            }
        // chatUiState is null offline. The chat overlay at the end of Content needs both it and
        // chatScreenModel to be non-null.
        val chatUiState: GameChatUiState? = chatScreenModel?.state?.collectAsState()?.value

        // The subscription status only decides whether free-text chat is allowed. Quick messages
        // stay available either way.
        val subscriptionManager = koinInject<SubscriptionManager>()
        val subscriptionStatus by subscriptionManager.status.collectAsState()

        // An unknown status doesn't lock the free chat.
        val isSubscriber = subscriptionStatus?.active != false

        // Online, leave() is awaited in a coroutine and navigation pops only after it returns.
        // Offline there is nothing to notify, so it pops at once. The lambda is remembered so the
        // exit prompt, the connection cover and the game-over dialog all share one instance.
        val onLeave: () -> Unit =
            remember(ekScreenModel, scope, controllers) {
                {
                    if (ekScreenModel.isOnline) {
                        scope.launch {
                            ekScreenModel.leave()
                            controllers.navigation.pop()
                        }
                    } else {
                        controllers.navigation.pop()
                    }
                }
            }

        // The controller is read once here and passed to onCardTap, which uses it for every "can't
        // play this now" hint.
        val notificationsController = LocalNotificationController.current

        // The exit prompt is raised by device back and by the HUD exit button. It is drawn only
        // while the game is not finished.
        val exitPrompt = remember { mutableStateOf(false) }
        // Player whose profile dialog is open.
        val selectedPlayer = remember { mutableStateOf<String?>(null) }
        // Card action waiting for a target to be picked.
        val pickActionState = remember { mutableStateOf<String?>(null) }
        // The delegate and the raw state object point at the same value. onCardTap writes through
        // the state object, and the target dialog reads and clears it through the delegate.
        var pickAction by pickActionState
        // The tutorial is shown until it has been dismissed once; the "seen" flag
        // lives in the device-local prefs store.
        val feedbackPrefStorage =
            remember {
                // The storage is created once per composition, not on every recomposition.
                createFeedbackPrefsStorage()
            }
        val showEkTutorial =
            remember {
                // The seen flag is read only on first composition. After that, the dialog's
                // dismiss callback and the HUD help button control visibility.
                mutableStateOf(!ekTutorialSeen(feedbackPrefStorage))
            }
        // Device back asks for confirmation instead of leaving the table.
        BackHandler(enabled = true) {
            // The handler is always enabled, so device back never pops the screen directly. The
            // only route out is the confirmation, which calls onLeave.
            exitPrompt.value = true
        }

        val game = state.gameState
        val currentPlayerId = game.turn.currentPlayerId
        // A finished game is never anyone's turn, even if the turn still points at self.
        val myTurn = !state.finished && currentPlayerId == ekScreenModel.selfId
        // Reinserting only counts on the player's own turn. It hides the status line, disables the
        // deck and opens ReinsertDialog.
        val reinserting = myTurn && EkLogic.isReinserting(game)
        // The hand is sorted by handOrder only for display. The remember key is the game state, so
        // sorting reruns only when the state changes.
        val hand = remember(game) { EkLogic.hand(game, ekScreenModel.selfId).sortedBy { handOrder(it) } }
        val peekCards = remember(game) { EkLogic.peek(game, ekScreenModel.selfId) }
        val targets =
            remember(game) {
                // Favor and pair-steal targets are living opponents who hold at least one card.
                // The attack picker uses its own list below, which keeps empty-handed opponents.
                EkLogic.alive(game).filter { it != ekScreenModel.selfId && EkLogic.handCount(game, it) > 0 }
            }

        val alive = EkLogic.isAlive(game, ekScreenModel.selfId)
        val pending = EkLogic.pending(game)
        val giver = EkLogic.giver(game)
        // giver is the player who owes a card under a favor. When that is self, currentPlayerId is
        // the one who asked, which is why the give dialog names the current player.
        val isVictim = giver == ekScreenModel.selfId && !state.finished
        // Nope is offered only while an action is pending and EkLogic lists self as eligible to
        // respond.
        val canNope = pending != null && !state.finished && ekScreenModel.selfId in EkLogic.eligible(game)

        // Card shown enlarged after a long press in the hand.
        var previewCard by remember { mutableStateOf<String?>(null) }

        // Game-end stings — win or lose cue as the game finishes.
        val winSound = rememberGameWinSound()
        // Both stings are remembered up front, so the effect below only has to invoke one.
        val loseSound = rememberGameLoseSound()
        // The effect restarts when finished flips, and it only plays on the true side. The first
        // entry of ranking is treated as the winner.
        LaunchedEffect(state.finished) {
            if (state.finished) {
                if (ekScreenModel.ranking().firstOrNull() == ekScreenModel.selfId) winSound() else loseSound()
            }
        }
        // The flag is passed as false after the game ends.
        TurnPassedSound(myTurn, !state.finished)

        // One player per sound effect; the cue fires when the state's sound id changes.
        val cue =
            EkSound.entries.associateWith {
                // Each EkSound entry is remembered in the same fixed order on every composition,
                // so the remember calls line up. The map lets the batch below look a cue up by
                // entry.
                rememberSoundEffect(it.file)
            }
        // The effect is keyed on soundId, so an identical batch replays only when the id changes.
        // A new id cancels the remaining delays of the previous batch.
        LaunchedEffect(state.soundId) {
            // Each new `soundId` plays its batch of `sounds` one after another, 280 ms apart.
            state.sounds.forEach { cue.getValue(it).invoke(); delay(280L) }
        }

        // "Your turn" cue on every new turn.
        val yourTurnSound = rememberYourTurnSound()
        // The effect is keyed on the turn number and on finished. myTurn is captured when the
        // effect launches, so the cue sounds when a new turn number arrives and it is self's turn.
        LaunchedEffect(game.turn.number, state.finished) {
            if (myTurn) yourTurnSound()
        }
        // A pending target pick is dropped once the turn leaves the player.
        LaunchedEffect(myTurn) {
            // Clearing the action closes TargetDialog, because that dialog renders only while
            // pickAction is non-null.
            if (!myTurn) pickAction = null
        }

        // Animation anchors: the table origin (for converting root coordinates
        // into this box's space), each seat / pile, each hand card's position,
        // and the live flights as (id, order, flight).
        val origin = remember { mutableStateOf(Offset.Zero) }
        // Keys are player ids plus the literal ids "pile" and "discard", matching those used in
        // the flight from/to fields and in scaleOf.
        val anchors = remember { mutableStateMapOf<String, Offset>() }
        // Keys are card names, so two copies of the same card share one entry. The last copy
        // placed wins, and a flight from the hand starts at that copy.
        val cardAnchors = remember { mutableStateMapOf<String, Offset>() }
        // Each triple is a unique flight id, the flight's index within its batch (used for
        // staggering), and the flight itself.
        val flights = remember { mutableStateListOf<Triple<Int, Int, EkFlight>>() }
        // The sequence only grows, so ids stay unique across batches. They are used both as
        // composition keys and for removal.
        var flightSeq by remember { mutableStateOf(0) }
        // Each new flightId appends its batch without clearing flights still in the air. For
        // example, a batch of three gets orders 0, 1 and 2 and starts 0, 280 and 560 ms after
        // arrival.
        LaunchedEffect(state.flightId) {
            state.flights.forEachIndexed { i, f ->
                flights.add(Triple(flightSeq++, i, f))
            }
        }

        // Records the centre of the tagged element in root coordinates.
        fun anchor(id: String): Modifier =
            Modifier.onGloballyPositioned {
                // The stored point is the element's centre in root coordinates. Flights subtract
                // origin later to move it into the table box's space.
                anchors[id] = it.positionInRoot() + Offset(it.size.width / 2f, it.size.height / 2f)
            }

        // Share of exploding kittens left in the deck, shading the table.
        val danger =
            if (state.finished) {
                // Finished games get no tint. Otherwise the value is the ratio of kittens to deck
                // size; for example, 2 kittens in 8 cards gives 0.25. Clamping the divisor to at
                // least 1 avoids dividing by zero on an empty deck.
                0f
            } else {
                (
                    EkLogic.kittensLeft(game).toFloat() /
                        EkLogic.deckSize(game).coerceAtLeast(1)
                ).coerceIn(0f, 1f)
            }

        // --- Table layout (responsive; sized from measured available space) ---
        BoxWithConstraints(
            Modifier
                .fillMaxSize()
                .onGloballyPositioned { origin.value = it.positionInRoot() },
        ) {
            // The hand, pile and seat sizes below all scale with the available height, not the
            // width.
            val h = maxHeight

            // For example, a 360 dp height gives 59.4 dp cards. A 600 dp height would give 99 dp,
            // which is clamped to HAND_CARD.
            val cardSize = (h * 0.165f).coerceIn(48.dp, HAND_CARD)
            // At 360 dp the pile cards are 54 dp. Flights use this as their base size, and scaleOf
            // multiplies it.
            val pileSize = (h * 0.150f).coerceIn(46.dp, PILE_CARD)
            // At 360 dp the raw value is 21.6 dp, which is clamped up to 22 dp.
            val seatCardSize = (h * 0.060f).coerceIn(22.dp, 30.dp)
            val handAreaHeight = 1.5f * cardSize + 16.dp

            // Flight card scale at a given anchor, relative to the pile card size.
            fun scaleOf(id: String): Float =
                (
                    if (id == ekScreenModel.selfId) {
                        // With 360 dp of height, a flight to or from self scales 59.4/54 ≈ 1.1. A
                        // pile end gives 1, and a seat end gives 22/54 ≈ 0.41.
                        cardSize
                    } else if (id == "pile" || id == "discard") {
                        pileSize
                    } else {
                        seatCardSize
                    }
                ) / pileSize

            // Backdrop: felt + danger-pressure tint.
            EkBackdrop(danger, myTurn && pending == null)

            // 520 dp is the single breakpoint used throughout this layout for tighter padding,
            // font sizes and log length.
            Column(
                Modifier
                    .fillMaxSize()
                    .padding(vertical = if (h < 520.dp) 4.dp else 10.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // Fixed-height status slot, so the table never reflows when it appears.
                Box(
                    Modifier.height(if (h < 520.dp) 24.dp else 28.dp),
                    contentAlignment = Alignment.Center,
                ) {
                    // The first matching case wins. Finished, pending and reinserting show nothing
                    // because the banner or a dialog already covers those states. The victim case
                    // must come before the general giver cases.
                    val status =
                        when {
                            state.finished -> null
                            pending != null -> null
                            reinserting -> null
                            // This case is self owing a card under a favor; the message names the
                            // current player, who asked for it.
                            isVictim ->
                                "${ekScreenModel.nameOf(currentPlayerId)} لطف خواست: یک کارتت را به او بده"
                            giver != null && myTurn ->
                                "منتظری ${ekScreenModel.nameOf(giver)} یک کارت به تو بدهد"
                            giver != null ->
                                "${ekScreenModel.nameOf(giver)} دارد کارتی انتخاب می‌کند"
                            // owed above 1 means the turn still needs several draws, so the count
                            // is shown after an attack.
                            myTurn && EkLogic.owed(game) > 1 ->
                                "حمله خوردی! این نوبت ${EkLogic.owed(game)} بار کارت بکش".toPersianDigits()
                            myTurn ->
                                "نوبت توست: روی دسته‌ی وسط میز بزن و یک کارت بکش (اگر خواستی قبلش کارت بازی کن)"
                            // This hint goes to living players waiting for others. Eliminated
                            // players fall through to no status.
                            alive ->
                                "نوبت بقیه است. هر کارت را نگه دار تا توضیحش را ببینی."
                            else -> null
                        }
                    // The box keeps its height when status is null, so the seat strip below never
                    // shifts.
                    if (status != null) {
                        Text(
                            status,
                            modifier = Modifier.padding(horizontal = SCREEN_SIDE_RAIL),
                            color = AppColors.textSecondary,
                            fontSize = if (h < 520.dp) 11.sp else 12.sp,
                            textAlign = TextAlign.Center,
                            maxLines = 1,
                        )
                    }
                }

                // Opponent seats — a compact card-count strip at the top.
                Row(
                    Modifier
                        .fillMaxWidth()
                        .padding(horizontal = SCREEN_SIDE_RAIL)
                        .padding(top = if (h < 520.dp) 2.dp else 6.dp),
                    horizontalArrangement = Arrangement.SpaceEvenly,
                    verticalAlignment = Alignment.Top,
                ) {
                    // The colour index comes from the full playerIds order, matching the HUD
                    // below, so a player's seat and HUD entry share a colour. turns shows owed
                    // only for the current player and 1 otherwise.
                    ekScreenModel.playerIds.filter { it != ekScreenModel.selfId }.forEach { id ->
                        OpponentSeat(
                            ekScreenModel.nameOf(id),
                            EkLogic.handCount(game, id),
                            EkLogic.isAlive(game, id),
                            id == currentPlayerId && !state.finished,
                            SeatColors[ekScreenModel.playerIds.indexOf(id) % SeatColors.size],
                            cardWidth = seatCardSize,
                            modifier = anchor(id),
                            turns = if (id == currentPlayerId && !state.finished) EkLogic.owed(game) else 1,
                        )
                    }
                }

                // TABLE ZONE: deck + discard piles, the peek cards and the log.
                Row(
                    Modifier
                        .weight(1f)
                        .fillMaxWidth()
                        .padding(horizontal = SCREEN_SIDE_RAIL),
                    horizontalArrangement = Arrangement.spacedBy(if (h < 520.dp) 14.dp else 22.dp, Alignment.CenterHorizontally),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The deck is the only way to draw. It stays live only on the player's own
                    // turn while no reinsert, nope window or favor is in progress.
                    Pile(
                        "دسته (${EkLogic.deckSize(game)})".toPersianDigits(),
                        // Drawing waits while a card is being reinserted, a nope
                        // window is open or a favor is being given.
                        myTurn && !reinserting && pending == null && giver == null,
                        { ekScreenModel.draw() },
                        anchor("pile"),
                    ) {
                        // The deck always shows a card back at pile size.
                        CardBackFace(pileSize)
                    }
                    // The discard pile is never enabled, so it has no click action and no "draw"
                    // label.
                    Pile("دورریخته", false, {}, anchor("discard")) {
                        // Hide the top cards still flying to the pile so they
                        // don't pop in before they arrive.
                        val top =
                            EkLogic.discard(game).let { d ->
                                val pending = flights.count { it.third.to == "discard" }
                                // This local pending shadows the outer one and counts flights
                                // heading to the discard pile. For example, with discard [a, b, c]
                                // and two cards in flight, a is shown. As each flight finishes and
                                // is removed, the top card advances.
                                d.dropLast(pending).lastOrNull()
                            }
                        // A new top card "thunks" onto the pile with a short pop;
                        // an emptied pile cross-fades to the recessed slot.
                        AnimatedContent(
                            targetState = top,
                            transitionSpec = {
                                (fadeIn(tween(260)) + scaleIn(tween(260), initialScale = 1.45f))
                                    .togetherWith(fadeOut(tween(120)))
                            },
                            label = "discard",
                        ) { card ->
                            if (card == null) EmptySlot(pileSize) else CardFace(card, pileSize)
                        }
                    }
                    // Peek cards are whatever EkLogic reports for self. The column exists only
                    // while that list is non-empty.
                    if (peekCards.isNotEmpty()) {
                        Column(
                            horizontalAlignment = Alignment.CenterHorizontally,
                            verticalArrangement = Arrangement.spacedBy(4.dp),
                        ) {
                            Text("۳ کارت بعدی", color = AppColors.accentSoft, fontSize = 11.sp)
                            Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                                peekCards.forEach {
                                    CardFace(it, 48.dp)
                                }
                            }
                        }
                    }

                    // Log strip: the latest lines, older ones fading out. While a
                    // nope window is open the banner takes the log's place.
                    Column(
                        Modifier.width(if (h < 520.dp) 170.dp else 190.dp),
                        verticalArrangement = Arrangement.spacedBy(2.dp),
                        horizontalAlignment = Alignment.Start,
                    ) {
                        // While the nope banner is up, no log lines are drawn. Otherwise the last
                        // 2 or 3 lines are shown depending on the height breakpoint.
                        val lines = if (canNope && pending != null) emptyList() else state.log.takeLast(if (h < 520.dp) 2 else 3)
                        if (canNope && pending != null) {
                            // A pair spec such as "pair:<cat>:<target>", built by the target
                            // dialog below, takes its title from the second segment. Any other
                            // spec uses its first segment.
                            val pendingSpec = pending.spec.split(":")
                            val cardTitle = ekCardStyle(if (pendingSpec[0] == "pair") pendingSpec[1] else pendingSpec[0]).title
                            val text =
                                StringBuilder()
                                    .append("${ekScreenModel.nameOf(pending.by)} «${cardTitle}» بازی کرد")
                                    .apply { if (pending.nopes % 2 == 1) append(" و «نه!» خورده") }
                                    .toString()
                            // The banner passes whether self actually holds a nope card, so the
                            // nope button can be hidden while the pass button stays.
                            val hasNope = "nope" in EkLogic.hand(game, ekScreenModel.selfId)
                            NopeBanner(text, hasNope, ekScreenModel::nope, ekScreenModel::pass)
                        }
                        // Lines arrive oldest first. With three lines, the alphas are 0.45, 0.7
                        // and 1 from top to bottom.
                        lines.forEachIndexed { index, line ->
                            val age = lines.size - 1 - index
                            val lineAlpha = when (age) {
                                0 -> 1f
                                1 -> 0.7f
                                else -> 0.45f
                            }
                            Text(
                                line,
                                color = AppColors.text,
                                fontSize = if (h < 520.dp) 11.sp else 12.sp,
                                modifier = Modifier.alpha(lineAlpha),
                                maxLines = 2,
                            )
                        }
                    }
                }

                // The hand fan is only drawn for living players. An eliminated player sees the
                // spectator text instead while the game runs.
                if (alive) {
                    HandFan(
                        hand,
                        cardSize,
                        // Dims cards that can't be played right now.
                        { card ->
                            if (giver != null) {
                                // A true result means dimmed. During a favor every card is dimmed;
                                // during a nope window only a usable nope stays lit; otherwise all
                                // cards dim outside the player's own turn or while reinserting.
                                true
                            } else if (pending != null) {
                                card != "nope" || !canNope
                            } else {
                                !myTurn || reinserting
                            }
                        },
                        { card ->
                            onCardTap(
                                giver, notificationsController, pending, canNope, ekScreenModel, myTurn, alive,
                                reinserting, hand, targets, pickActionState, card,
                            )
                        },
                        { previewCard = it },
                        Modifier.padding(horizontal = 28.dp).then(anchor(ekScreenModel.selfId)),
                    ) { card, pos -> cardAnchors[card] = pos }
                } else if (!state.finished) {
                    // After the game ends, neither the hand nor this text appears; the game-over
                    // dialog takes over.
                    Text(
                        "از بازی بیرون رفتی؛ تماشا کن 👀",
                        color = AppColors.textSecondary,
                        fontSize = 14.sp,
                    )
                }
            }

            // FLYING CARDS — animate from the source seat/card to the target
            // seat/pile, offset into this box's coordinates.
            for ((fid, order, f) in flights.toList()) {
                // A card leaving the own hand starts at that card when it is known.
                val from = (
                    if (f.from ==
                        ekScreenModel.selfId && f.card != null
                    ) {
                        // A card flying from self's hand starts from that card's recorded position
                        // when available. Otherwise it starts from self's fan anchor.
                        cardAnchors[f.card]
                    } else {
                        null
                    }
                ) ?: anchors[f.from]
                // A flight whose target is any seat or pile starts only once that element has
                // reported its position.
                val to = anchors[f.to]
                // A missing anchor, such as a seat not yet measured, removes the flight. Without
                // this, it would be retried on every recomposition.
                if (from == null || to == null) {
                    // No anchor resolved: drop the flight.
                    flights.removeAll { it.first == fid }
                } else {
                    // key ties each FlyingCard's animation state to its flight id. Removing an
                    // earlier flight then does not restart the later ones.
                    key(fid) {
                        // Positions are converted from root space into this box by subtracting
                        // origin. The start delay of 280 ms × order matches the spacing used for
                        // sound cues, and the completion callback removes the flight.
                        FlyingCard(
                            f,
                            from - origin.value,
                            to - origin.value,
                            pileSize,
                            scaleOf(f.from),
                            scaleOf(f.to),
                            280L * order,
                        ) { flights.removeAll { it.first == fid } }
                    }
                }
            }

            // Game-shell HUD shared by the games.
            val hudPlayers =
                ekScreenModel.playerIds.mapIndexed { i, id ->
                    HudPlayer(
                        id,
                        ekScreenModel.nameOf(id),
                        ekScreenModel.avatarOf(id),
                        SeatColors[i % SeatColors.size],
                        ekHandSizeLabel(game, id).toPersianDigits(),
                        id == currentPlayerId && !state.finished,
                        id == ekScreenModel.selfId,
                        if (id == currentPlayerId && !state.finished) state.turnTimerProgress else 0f,
                    )
                }
            // The HUD is placed after the flights, so it draws above cards in the air. Its exit
            // button raises the same prompt as device back.
            GameHud(
                hudPlayers,
                { exitPrompt.value = true },
                onHelp = { showEkTutorial.value = true },
                onPlayerClick = { selectedPlayer.value = it },
            )
        }

        // In-room chat cover, online only.
        if (chatScreenModel != null && chatUiState != null && selfUserId != null) {
            // The chat is drawn after the table box, so it covers it. isSubscriber limits
            // free-text chat, and the premium prompt is shown for non-subscribers.
            BoxScopeChat(
                chatUiState,
                selfUserId,
                chatScreenModel::toggleOpen,
                chatScreenModel::close,
                chatScreenModel::send,
                chatScreenModel::setMuted,
                chatScreenModel::open,
                isSubscriber,
                chatScreenModel::sendQuick,
                {
                    subscriptionManager.promptPremium(
                        "برای چت آزاد در بازی اشتراک لازم است. پیام‌های آماده و واکنش‌ها رایگان‌اند.",
                    )
                },
                Modifier.fillMaxSize(),
            )
        }

        // Profile dialog for the tapped player.
        selectedPlayer.value?.let { targetId ->
            PlayerProfileDialog(
                ekScreenModel.nameOf(targetId),
                ekScreenModel.avatarOf(targetId),
                false,
                {
                    // The dialog is cleared before pushing the full profile, so it is gone when
                    // navigation returns.
                    selectedPlayer.value = null
                    controllers.navigation.push(PlayerProfileScreen(targetId))
                },
                { selectedPlayer.value = null },
                if (ekScreenModel.isOnline) {
                    // A target id is passed only online; offline players get null.
                    targetId
                } else {
                    null
                },
                "exploding_kittens",
            )
        }

        // Connection overlay while the table isn't connected.
        if (!state.connected) ConnectingCover(state.connectionFailed, onLeave)

        // First-time EK tutorial.
        if (showEkTutorial.value) {
            // Dismissing also saves the seen flag, so later screens start with the tutorial
            // hidden. The HUD help button can reopen it, and dismissing rewrites the flag.
            EkTutorialDialog { showEkTutorial.value = false; markEkTutorialSeen(feedbackPrefStorage) }
        }

        // Target picker for a pending action.
        pickAction?.let { action ->
            TargetDialog(
                when (action) {
                    "favor" -> "از چه کسی لطف بگیری؟"
                    "tattack" -> "به چه کسی حمله کنی؟ (دو نوبت بازی می‌کند)"
                    else -> "از چه کسی بدزدی؟"
                },
                // An attack may target any living opponent, even one without cards.
                (
                    if (action == "tattack") {
                        // An attack can target an opponent with no cards, since it only makes them
                        // take turns.
                        EkLogic.alive(game).filter { it != ekScreenModel.selfId }
                    } else {
                        // Favor and pair steals use the opponents-with-cards list computed
                        // earlier, which onCardTap already required to be non-empty.
                        targets
                    }
                ).map { it to ekScreenModel.nameOf(it) },
                { id ->
                    pickAction = null
                    // Any action other than favor or tattack holds a cat card name, giving specs
                    // such as "favor:<id>", "tattack:<id>" or "pair:<cat>:<id>". pickAction is
                    // cleared first so the dialog closes with the play.
                    ekScreenModel.play(
                        when (action) {
                            "favor" -> "favor:$id"
                            "tattack" -> "tattack:$id"
                            else -> "pair:$action:$id"
                        },
                    )
                },
                { pickAction = null },
            )
        }

        // Enlarged card preview; a tap anywhere closes it.
        previewCard?.let { card ->
            AppDialogWindow({ previewCard = null }) {
                // Both the dialog's dismiss request and a tap on the card close the preview.
                Box(
                    Modifier.clickable { previewCard = null },
                    contentAlignment = Alignment.Center,
                ) {
                    // The detailed face at 210 dp is used only for this preview.
                    CardFace(card, 210.dp, detailed = true)
                }
            }
        }

        // The give dialog gets the unsorted hand straight from EkLogic. The index passed to give
        // therefore refers to the game's own hand order, not the sorted fan.
        if (isVictim) {
            GiveDialog(
                EkLogic.hand(game, ekScreenModel.selfId),
                ekScreenModel.nameOf(currentPlayerId),
                ekScreenModel::give,
            )
        }

        if (reinserting) {
            // The deck size sets the range of positions ReinsertDialog offers, from 0 up to
            // deckSize.
            ReinsertDialog(EkLogic.deckSize(game), ekScreenModel::reinsert)
        }

        // Once the game is finished, the exit prompt is suppressed and the game-over dialog owns
        // the way out.
        if (exitPrompt.value && !state.finished) {
            AppConfirmDialog(
                "از بازی خارج می‌شوی؟",
                "با خروج، بازی را رها کرده‌ای.",
                "خروج",
                "ادامه‌ی بازی",
                {
                    exitPrompt.value = false
                    onLeave()
                },
                { exitPrompt.value = false },
            )
        }

        // Game-over dialog: online goes back, offline can start a new game.
        if (state.finished) {
            // ranking drives the game-over dialog. Its first entry is the winner named in the loss
            // message.
            val rank = ekScreenModel.ranking()
            val victory = rank.firstOrNull() == ekScreenModel.selfId
            val (headline, body) =
                if (victory) {
                    "تو برنده شدی! 🏆" to "آخرین بازمانده‌ی گربه‌های انفجاری تویی."
                } else {
                    "باختی!" to "${ekScreenModel.nameOf(rank.first())} تا آخر زنده ماند."
                }
            // Online, both buttons show "back" and both leave. Offline, confirm starts a rematch
            // and dismiss leaves.
            AppConfirmDialog(
                headline,
                body,
                if (ekScreenModel.isOnline) "بازگشت" else "بازی دوباره",
                if (ekScreenModel.isOnline) "بازگشت" else "خروج",
                {
                    if (ekScreenModel.isOnline) {
                        onLeave()
                    } else {
                        // The no-argument constructor has no room, so the replacement plays
                        // offline. Its new random key gives it a fresh model.
                        controllers.navigation.replace(ExplodingKittensGameScreen())
                    }
                },
                onLeave,
            )
        }
    }

    /**
     * The online factory simply fills all three constructor arguments, so Content takes the online
     * branch.
     */
    companion object {
        /**
         * Online mode: enter a realtime multiplayer table for a room.
         */
        fun online(
            roomId: String,
            players: List<RoomPlayerDto>,
            selfUserId: String,
        ) = ExplodingKittensGameScreen(roomId, players, selfUserId)
    }
}

// Reacts to a tap on a hand card: plays it, opens the target picker, or
// explains why it can't be played right now.
internal fun onCardTap(
    giver: String?,
    notificationsController: NotificationController,
    pending: EkLogic.Pending?,
    canNope: Boolean,
    ekScreenModel: ExplodingKittensGameController,
    myTurn: Boolean,
    alive: Boolean,
    reinserting: Boolean,
    hand: List<String>,
    targets: List<String>,
    pickAction: MutableState<String?>,
    card: String,
) {
    // The checks run in a fixed order, and the first match returns. A favor in progress blocks
    // every card with a hint to wait for the opponent's card.
    if (giver != null) {
        notificationsController.show("منتظر کارتی که حریف می‌دهد باش")
        return
    }
    // During a nope window, only a nope from an eligible player is played. Every other card gets a
    // hint to wait for the others' reaction.
    if (pending != null) {
        if (card == "nope" && canNope) {
            ekScreenModel.nope()
            return
        }
        notificationsController.show("منتظر واکنش بقیه باش")
        return
    }
    // The hint differs for a living player waiting their turn and for an eliminated one.
    if (!myTurn) {
        notificationsController.show(if (alive) "هنوز نوبتت نیست" else "تو از بازی بیرونی")
        return
    }
    // While a defused kitten is being reinserted, the player must choose its position before
    // playing anything.
    if (reinserting) {
        notificationsController.show("اول گربه را توی دسته پنهان کن")
        return
    }
    // Cards in EkCard.SIMPLE need no target and go straight to play.
    if (card in EkCard.SIMPLE) {
        ekScreenModel.play(card)
        return
    }
    // A targeted attack always opens the picker. The screen later lists every living opponent for
    // it, even one without cards.
    if (card == "tattack") {
        pickAction.value = "tattack"
        return
    }
    // Any card that is neither favor nor a cat is handled here. Defuse and nope get explanatory
    // hints, and any other card is silently ignored.
    if (card != "favor" && !EkCard.isCat(card)) {
        if (card == "defuse") {
            notificationsController.show("خنثی‌کننده خودکار استفاده می‌شود")
            return
        }
        if (card == "nope") {
            notificationsController.show("«نه!» را وقتی حریف کارتی بازی می‌کند بزن")
        }
        return
    }
    // A cat card needs a second copy of the same name in hand. Favor skips this check.
    if (card != "favor" && hand.count { it == card } < 2) {
        notificationsController.show("برای دزدیدن، دو کارت گربه‌ی یکسان لازم است")
        return
    }
    // Favor and pair steals need an opponent with cards. Otherwise the picker would open empty.
    if (targets.isEmpty()) {
        notificationsController.show("هیچ حریفی کارتی ندارد")
        return
    }
    // For cats the stored value is the card name itself, which the target dialog turns into a pair
    // spec.
    pickAction.value = if (card == "favor") "favor" else card
}

// One colour per seat.
private val SeatColors = listOf(
    Color(0xFF3E7BD8), // blue
    Color(0xFFD64545), // red
    Color(0xFF2E9E6B), // green
    Color(0xFFB8862B), // amber
    Color(0xFF9A55C9), // purple
)

// Shared sizes for the side rail, the piles and the hand cards.
private val SCREEN_SIDE_RAIL = 84.dp
/**
 * This is the upper bound for pileSize. Pile cards never grow beyond it however tall the screen
 * is.
 */
private val PILE_CARD = 84.dp
/**
 * This is the upper bound for cardSize in the hand fan.
 */
private val HAND_CARD = 78.dp

// Hand sort order:
//   defuse -> attacks -> skip -> favor -> shuffle -> future / nope -> cats
internal fun handOrder(card: String): Int = when (card) {
    "defuse" -> 0
    "attack", "tattack" -> 1
    "skip" -> 2
    "favor" -> 3
    "shuffle" -> 4
    "future", "nope" -> 5
    else -> 6 + EkCard.CATS.indexOf(card)
}

// ---------------------------------------------------------------------------
// Deck + discard pile
// When enabled the pile breathes, gets an accent border and a "draw" label,
// and becomes clickable.
@Composable
private fun Pile(
    title: String,
    enabled: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit,
) {
    // The transition runs all the time. The breathe value is only applied to the box while the
    // pile is enabled.
    val pulse = rememberInfiniteTransition(label = "pile")
    // The scale swings from 1 to 1.05 over 900 ms and reverses, so one full breath takes 1.8 s.
    val breathe by pulse.animateFloat(
        initialValue = 1f,
        targetValue = 1.05f,
        animationSpec = infiniteRepeatable(tween(900), RepeatMode.Reverse),
        label = "breathe",
    )
    // The label sits 6 dp below the card box.
    Column(
        verticalArrangement = Arrangement.spacedBy(6.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Clipping comes before the border and the click, so the accent outline and the ripple
        // follow the rounded corners.
        Box(
            modifier
                // Pure transform lambda so animation ticks only re-run draw.
                .graphicsLayer {
                    if (enabled) {
                        scaleX = breathe
                        scaleY = breathe
                    }
                }
                .clip(RoundedCornerShape(10.dp))
                .then(
                    if (enabled)
                        Modifier
                            .border(2.dp, AppColors.accent, RoundedCornerShape(10.dp))
                            .clickable(onClick = onClick)
                    else Modifier
                ),
            contentAlignment = Alignment.TopStart,
        ) { content() }
        // Only an enabled pile gets the draw suffix, accent colour and bold weight.
        Text(
            text = if (enabled) title + " · بکش" else title,
            color = if (enabled) AppColors.accent else AppColors.textSecondary,
            fontSize = 11.sp,
            fontWeight = if (enabled) FontWeight.Bold else FontWeight.Normal,
        )
    }
}

// ---------------------------------------------------------------------------
// Nope banner
// ---------------------------------------------------------------------------

@Composable
private fun NopeBanner(
    text: String,
    canNope: Boolean,
    onNope: () -> Unit,
    onPass: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The banner replaces the log strip while a nope window is open for self.
    AppCard(modifier = modifier) {
        Column(
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            // The text shows who played which card and whether it is currently noped.
            Text(
                text = text,
                color = AppColors.text,
                fontSize = 12.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
            )
            Row(
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The nope button appears only when the caller reports a nope card in hand.
                if (canNope) PillButton(text = "نه! 🚫", onClick = onNope)
                // Passing is always offered during the window, even without a nope card.
                TextButton(onClick = onPass) { Text("اجازه بده", color = AppColors.textSecondary) }
            }
        }
    }
}

// Compact pill used by the nope banner and dialogs. [modifier] lets dialogs
// pass fillMaxWidth/weight(1f) so Row-based layouts give every button equal width.
// The label is forced to a single line.
@Composable
private fun PillButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Clip, background and clickable come before padding, so the whole padded pill is the tap
    // target and its ripple stays inside the rounded shape.
    Box(
        modifier
            .clip(RoundedCornerShape(24.dp))
            .background(AppColors.accent)
            .clickable(onClick = onClick)
            .padding(horizontal = 12.dp, vertical = 10.dp),
        contentAlignment = Alignment.Center,
    ) {
        // The label uses the background colour to contrast with the accent fill.
        Text(
            text = text,
            color = AppColors.background,
            fontSize = 14.sp,
            fontWeight = FontWeight.Bold,
            maxLines = 1,
        )
    }
}

// ---------------------------------------------------------------------------
// Target dialog
// ---------------------------------------------------------------------------

@Composable
private fun TargetDialog(
    title: String,
    targets: List<Pair<String, String>>,
    onPick: (String) -> Unit,
    onDismiss: () -> Unit,
) {
    // Unlike the give and reinsert dialogs, this picker can be dismissed, which just clears the
    // pending action.
    AppDialogWindow(onDismissRequest = onDismiss) {
        AppCard(modifier = Modifier.fillMaxWidth()) {
            Column(
                verticalArrangement = Arrangement.spacedBy(10.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text(title, color = AppColors.text, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                // There is one full-width button per target. The id, not the display name, is
                // passed back.
                for ((id, label) in targets) PillButton(text = label, onClick = { onPick(id) }, modifier = Modifier.fillMaxWidth())
                // The close button does the same as dismissing the window.
                TextButton(onClick = onDismiss) { Text("بستن", color = AppColors.textSecondary) }
            }
        }
    }
}

// ---------------------------------------------------------------------------
// Pending picker dialogs (give a card / reinsert position)
// ---------------------------------------------------------------------------

@Composable
private fun GiveDialog(
    hand: List<String>,
    asker: String,
    onPick: (Int) -> Unit,
) {
    // Dismissal is disabled and the dismiss callback does nothing, so the dialog stays until a
    // card is chosen.
    AppDialogWindow(onDismissRequest = { }, properties = DialogProperties(dismissOnBackPress = false, dismissOnClickOutside = false)) {
        AppCard(modifier = Modifier.fillMaxWidth()) {
            Column(
                verticalArrangement = Arrangement.spacedBy(8.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text("$asker لطف خواست 🎁", color = AppColors.accent, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                Text("کدام کارتت را به او بدهی؟", color = AppColors.text, fontSize = 13.sp)
                // The row scrolls horizontally, so a large hand stays reachable.
                Row(
                    modifier = Modifier.horizontalScroll(rememberScrollState()),
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    // The position in the given list, not the card name, is reported, so duplicate
                    // cards stay distinguishable.
                    hand.forEachIndexed { i, name ->
                        CardFace(card = name, width = 60.dp, onClick = { onPick(i) })
                    }
                }
            }
        }
    }
}

// Reinsert-exploding-kitten picker: offers fixed deck positions plus one random slot.
// Non-dismissable: the kitten has been drawn, so some position must be chosen.
@Composable
private fun ReinsertDialog(
    deckSize: Int,
    onPick: (Int) -> Unit,
) {
    // Index 0 is the top of the deck, deckSize the bottom. Entries are deduplicated by label.
    val candidates = buildList {
        // For example, with deckSize 0 the list holds the top slot and a random slot, which can
        // only be 0. With deckSize 6, it holds top, second, third, middle 3, bottom 6 and random.
        add("بالا" to 0)
        if (deckSize >= 1) add("دومی" to 1)
        if (deckSize >= 2) add("سومی" to 2)
        if (deckSize >= 6) add("وسط" to deckSize / 2)
        // This position is added only from three cards up. With two cards, the third slot at index
        // 2 is already the bottom.
        if (deckSize >= 3) add("ته" to deckSize)
        // nextInt(deckSize + 1) covers every index from the top (0) to the bottom (deckSize).
        add("تصادفی" to Random.nextInt(deckSize + 1))
    }.distinctBy { it.first }

    // Dismissal is disabled, like GiveDialog.
    AppDialogWindow(onDismissRequest = { }, properties = DialogProperties(dismissOnBackPress = false, dismissOnClickOutside = false)) {
        AppCard(modifier = Modifier.fillMaxWidth()) {
            Column(
                // Scrollable so every button stays reachable on short screens.
                modifier = Modifier.verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(8.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // The headline tells the player a defuse was used. The question below asks where
                // to hide the kitten.
                Text("خنثی کردی! 🧯", color = AppColors.success, fontSize = 17.sp, fontWeight = FontWeight.Bold)
                Text("گربه را کجای دسته پنهان کنی؟", color = AppColors.text, fontSize = 13.sp, textAlign = TextAlign.Center)
                // Three buttons per row; a short last row is padded with weighted spacers
                // so every button keeps the same width.
                for (row in candidates.chunked(3)) {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.Top,
                    ) {
                        for ((label, idx) in row) {
                            PillButton(
                                text = label,
                                onClick = { onPick(idx) },
                                modifier = Modifier.weight(1f),
                            )
                        }
                        // For example, five candidates give rows of 3 and 2, and the second row
                        // gets one spacer.
                        repeat(3 - row.size) { Spacer(Modifier.weight(1f)) }
                    }
                }
            }
        }
    }
}

// ---------------------------------------------------------------------------
// Connecting placeholder
// ---------------------------------------------------------------------------
// Full-screen cover while the game is being set up; on failure it offers a way out.
@Composable
private fun ConnectingCover(failed: Boolean, onExit: () -> Unit) {
    // The cover fills the screen with the shared game backdrop, hiding the table until state
    // reports connected.
    Box(Modifier.fillMaxSize().background(GameBackdrop), contentAlignment = Alignment.Center) {
        Column(
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(
                if (failed) "اتصال به بازی برقرار نشد" else "در حال آماده\u200cسازی بازی...",
                color = AppColors.text,
                fontSize = 16.sp,
            )
            // Only a failed connection shows the back button, which runs the same onLeave as the
            // exit prompt.
            if (failed) {
                TextButton(onClick = onExit) { Text("بازگشت", color = AppColors.textSecondary) }
            }
        }
    }
}
