/*
 * Renders a Raz Jangal match in landscape. Play runs through a RazJangalGameController: an offline
 * bot view model when a bot count is given, otherwise a realtime view model for the room. Content
 * collects the controller's UI state and shows a connecting placeholder until a game state exists.
 * It then works out, from the legal commands and pending move options, which dice, destination
 * nodes and trees can be tapped and which opponent pieces stand on capturable nodes. Taps go back
 * to the controller as commands, and a treasure guess passes through a prompt, a tree picker and a
 * confirmation. Id counters in the view key LaunchedEffects that play sounds, vibrate or notify
 * once per change, and the helpers below map game state to board nodes, pieces and fractional
 * overlay positions.
 */
package ir.braranix.app.features.game.presentation.screen.razjangal

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.absoluteOffset
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.lerp
import androidx.compose.ui.unit.sp
import cafe.adriel.voyager.core.annotation.InternalVoyagerApi
import cafe.adriel.voyager.core.model.rememberScreenModel
import cafe.adriel.voyager.navigator.internal.BackHandler
import ir.braranix.app.core.realtime.RealtimeClient
import ir.braranix.app.coreui.app.LockScreenOrientation
import ir.braranix.app.coreui.app.ScreenOrientationLock
import ir.braranix.app.coreui.component.AppConfirmDialog
import ir.braranix.app.coreui.component.board.BoardCanvas
import ir.braranix.app.coreui.component.board.BoardNodeUi
import ir.braranix.app.coreui.component.dice.DicePair
import ir.braranix.app.coreui.component.toPersianDigits
import ir.braranix.app.coreui.generated.resources.Res
import ir.braranix.app.coreui.generated.resources.raz_jangal_board
import ir.braranix.app.coreui.haptics.VibrationPatterns
import ir.braranix.app.coreui.haptics.rememberVibrator
import ir.braranix.app.coreui.overlay.dialog.AppAlertDialog
import ir.braranix.app.coreui.overlay.notification.LocalNotificationController
import ir.braranix.app.coreui.screen.base.BaseSimpleScreen
import ir.braranix.app.coreui.screen.base.ScreenControllers
import ir.braranix.app.coreui.sound.TurnPassedSound
import ir.braranix.app.coreui.sound.rememberGameLoseSound
import ir.braranix.app.coreui.sound.rememberGameWinSound
import ir.braranix.app.coreui.sound.rememberGuessCorrectSound
import ir.braranix.app.coreui.sound.rememberGuessWrongSound
import ir.braranix.app.coreui.sound.rememberPieceCaptureSound
import ir.braranix.app.coreui.sound.rememberPieceStepSound
import ir.braranix.app.coreui.sound.rememberTreeFanfareSound
import ir.braranix.app.coreui.sound.rememberYourTurnSound
import ir.braranix.app.features.game.presentation.chat.BoxScopeChat
import ir.braranix.app.features.game.presentation.chat.GameChatScreenModel
import ir.braranix.app.features.game.presentation.hud.GameHud
import ir.braranix.app.features.game.presentation.hud.HudPlayer
import ir.braranix.app.features.game.presentation.hud.PlayerProfileDialog
import ir.braranix.app.features.game.presentation.hud.HudRailWidth
import ir.braranix.app.features.mainshell.presentation.MainShell
import ir.braranix.app.features.players.presentation.screen.playerProfile.PlayerProfileScreen
import ir.braranix.app.features.settings.data.GameFeedbackPrefs
import ir.braranix.app.features.settings.data.createFeedbackPrefsStorage
import ir.braranix.app.features.subscription.application.SubscriptionManager
import ir.braranix.app.shared.engine.games.razjangal.RazJangalBoard
import ir.braranix.app.shared.engine.ruleset.Command
import ir.braranix.app.shared.rooms.RoomPlayerDto
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.serialization.json.jsonPrimitive
import org.jetbrains.compose.resources.imageResource
import org.koin.compose.koinInject
import androidx.compose.material3.MaterialTheme
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.layout.layout
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp
import ir.braranix.app.coreui.component.board.BoardPieceUi
import ir.braranix.app.coreui.theme.AppColors
import ir.braranix.app.shared.engine.state.GameState
import kotlin.math.round

/**
 * A non-null offlineBots switches the screen to offline play with no chat. roomId and the players
 * list are only read on the online path and for looking up the local player's display name.
 */
class RazJangalGameScreen(
  private val roomId: String,
  private val players: List<RoomPlayerDto>,
  internal val selfUserId: String,
  private val offlineBots: Int? = null,
) : BaseSimpleScreen() {
  /**
   * Swipe-back is turned off, so the match is left only through the explicit exit paths below: the
   * back-handler dialog, the HUD exit, the winner overlay and the failed-connection exit.
   */
  override val swipeBackEnabled: Boolean = false

  companion object {
    /**
     * Offline matches get an empty player list, so selfPlayer below resolves to null. The non-null
     * offlineBots value is what Content checks to choose the offline view model.
     */
    fun offline(botCount: Int = OfflineRazJangalGameViewModel.DEFAULT_BOTS): RazJangalGameScreen {
        return RazJangalGameScreen(
            roomId = "offline",
            players = emptyList(),
            selfUserId = "offline-you",
            offlineBots = botCount
        )
    }
  }

  /**
   * The BackHandler used here is Voyager's internal API, which is why the opt-in is needed.
   */
  @OptIn(InternalVoyagerApi::class)
  @Composable
  override fun Content(controllers: ScreenControllers) {
    // The orientation lock applies while this content is composed, so every layout below can
    // assume a landscape box.
    LockScreenOrientation(ScreenOrientationLock.LANDSCAPE)
    val isOffline = offlineBots != null
    // The branch is fixed for a screen instance because offlineBots is a val. rememberScreenModel
    // keeps the chosen view model across recompositions, so its state is not rebuilt on each
    // frame.
    val controller: RazJangalGameController =
      if (offlineBots != null) {
        rememberScreenModel { OfflineRazJangalGameViewModel(offlineBots) }
      } else {
        val realtimeClient = koinInject<RealtimeClient>()
        rememberScreenModel { RazJangalGameViewModel(roomId, selfUserId, players, realtimeClient) }
      }
    val uiState by controller.uiState.collectAsState()
    val game = uiState.gameState
    // Until the first game state arrives, only the placeholder is composed. The early return also
    // keeps every effect, dialog and sound below from starting. After a failure, exiting replaces
    // the whole navigation stack with MainShell.
    if (game == null) {
      ConnectingState(uiState.connectionFailed) { controllers.navigation.replaceAll(MainShell()) }
      return
    }
    // Everything below reads the match through this view of the UI state and game state.
    val view = GameView(uiState, game)
    // A non-null profileUserId opens the profile dialog near the end of Content. It is set by
    // tapping an opponent piece or a HUD player.
    var profileUserId by remember { mutableStateOf<String?>(null) }
    var showExitConfirm by remember { mutableStateOf(false) }
    // Device back goes through the same exit dialog.
    BackHandler(true) { showExitConfirm = true }
    val feedbackStorage = remember { createFeedbackPrefsStorage() }
    // The tutorial opens on first entry and stays available through the HUD help button.
    // Dismissing it records the seen flag in the same feedback storage, so later entries start
    // with it closed.
    var showTutorial by remember { mutableStateOf(!razJangalTutorialSeen(feedbackStorage)) }
    val scope = rememberCoroutineScope()
    val selfPlayer = players.firstOrNull { it.userId == selfUserId }

    // Chat exists only online. It is tagged "chat" so that rememberScreenModel keeps it apart from
    // the game controller created above.
    val chatModel = if (isOffline) null else {
      val realtimeClient = koinInject<RealtimeClient>()
      rememberScreenModel(tag = "chat") {
        GameChatScreenModel(
          roomId,
          selfUserId,
          selfPlayer?.displayName ?: "من",
          controller.avatarOf(selfUserId),
          realtimeClient,
        )
      }
    }

    // In offline mode this is null, and the chat overlay is composed only when both the model and
    // its state are present.
    val chatState = chatModel?.state?.collectAsState()?.value
    val subscriptionManager = koinInject<SubscriptionManager>()
    val subscriptionStatus by subscriptionManager.status.collectAsState()
    val pieceStepSound = rememberPieceStepSound()
    // A pieceStepId of 0 means no step has happened yet. Each new id plays the step sound once. A
    // non-zero id seen on first composition also plays once.
    LaunchedEffect(view.pieceStepId) {
      if (view.pieceStepId != 0) {
        pieceStepSound()
      }
    }
    koinInject<GameFeedbackPrefs>()
    val vibrator = rememberVibrator()
    val pieceCaptureSound = rememberPieceCaptureSound()
    val treeFanfareSound = rememberTreeFanfareSound()
    // TurnPassedSound receives whether the local player holds the turn and whether the match is
    // still undecided.
    TurnPassedSound(view.currentPlayerId == selfUserId, view.winnerId == null)
    val yourTurnSound = rememberYourTurnSound()
    // The effect is keyed on both the turn holder and the winner, so it re-runs when either
    // changes. It sounds and vibrates only when the game is undecided and the local player is to
    // move.
    LaunchedEffect(view.currentPlayerId, view.winnerId) {
      if (view.winnerId == null && view.currentPlayerId == selfUserId) {
        yourTurnSound()
        vibrator.vibrate(VibrationPatterns.YourTurn)
      }
    }

    val gameWinSound = rememberGameWinSound()
    val gameLoseSound = rememberGameLoseSound()
    // A null winner does nothing. A winner matching selfUserId plays the win sound with the
    // victory vibration, and any other winner plays the lose sound only.
    LaunchedEffect(view.winnerId) {
      view.winnerId?.let { winnerId ->
        if (winnerId == selfUserId) {
          gameWinSound()
          vibrator.vibrate(VibrationPatterns.Victory)
        } else {
          gameLoseSound()
        }
      }
    }
    // The effect is keyed on the revealed-treasure value, so the fanfare plays once each time a
    // new non-null reveal appears.
    LaunchedEffect(view.revealedTreasure) {
      if (view.revealedTreasure != null) {
        treeFanfareSound()
      }
    }
    val guessCorrectSound = rememberGuessCorrectSound()
    val guessWrongSound = rememberGuessWrongSound()
    // A value of 0 means no result yet; each new result plays the sound of its guessCorrect flag.
    LaunchedEffect(view.guessResultId) {
      guessFeedback(view, guessCorrectSound, guessWrongSound)
    }
    // This follows the same zero-means-none rule as the step sound, and adds the capture
    // vibration.
    LaunchedEffect(view.pieceCaptureId) {
      if (view.pieceCaptureId != 0) {
        pieceCaptureSound()
        vibrator.vibrate(VibrationPatterns.PieceCaptured)
      }
    }

    // Legal commands are read again on every recomposition. The first Roll command, if there is
    // one, drives the roll button. When there is none, the button is hidden.
    val legalCommands = controller.legalCommands()
    val rollCommand = legalCommands.firstOrNull { it.command is Command.Roll }
    // This single gate covers all board interaction. Nothing is offered while pieces animate,
    // while a command is in flight, after the game is won, or when it is another player's turn.
    val rulerAllowed = !view.isAnimating && !view.isSending && view.winnerId == null && view.currentPlayerId == selfUserId
    val pawnColor = playerColorFor(view.gameState, view.currentPlayerId)

    // Each move option pairs a command with the die it uses, the landing node and the step count.
    // Without the gate the list is empty, so no dice, hops or pills are offered.
    val moveOptions = if (rulerAllowed) controller.pendingMoveOptions(view.gameState) else emptyList()
    val hasMoves = moveOptions.isNotEmpty()
    // chosenDie is keyed on diceRollId, so every new roll forgets the previous die choice.
    var chosenDie by remember(view.diceRollId) { mutableStateOf<Int?>(null) }
    val availableDice = moveOptions.map { (_, opt) -> opt.dieIndex }.distinct().sorted()
    // The chosen die is kept only if it still has moves; otherwise the lowest die with moves is
    // used. For example, if availableDice is [0, 1] and nothing is chosen, the result is 0.
    // Tapping the second die makes it 1. If only [1] remains after choosing 0, the result falls
    // back to 1. With no moves it is null.
    val dieIndex = (chosenDie?.takeIf { it in availableDice }) ?: availableDice.firstOrNull()
    // فقط مقصدهای تاسِ انتخاب‌شده علامت‌گذاری می‌شوند.
    val dieHops = moveOptions.filter { (_, opt) -> opt.dieIndex == dieIndex }
        .map { (cmd, opt) -> DieHopMarker(opt.landing, opt.steps, cmd) }
    val hopNodeIds = dieHops.map { it.nodeId }.toSet()
    // مهره‌های حریف روی خانه‌های مقصد (به‌جز خانهٔ شروع)
    val capturableNodeIds = view.gameState.pieces
        .filter { it.ownerId != view.currentPlayerId && it.nodeId in hopNodeIds && it.nodeId != "n0" }
        .map { it.nodeId }
        .toSet()
    // خانه‌های شفاف که فقط هدف لمس برای هر مقصد هستند
    val hopNodes = dieHops
        .mapIndexed { index, marker ->
            val point = RazJangalBoard.layout.nodes.getValue(marker.nodeId)
            BoardNodeUi("diehop-$index", point.x, point.y, Color.Transparent, 0f)
        }
    // Tapping a hop target sends the command stored on its marker. A marker without a command does
    // nothing.
    val hopActions = dieHops.mapIndexed { index, marker ->
      "diehop-$index" to {
        val command = marker.command
        if (command != null) controller.onCommand(command)
      }
    }.toMap()

    // Declaring a treasure is offered only under the same turn gate, and only while a ChooseOption
    // for the declareTreasure choice is legal.
    val declarationAvailable = rulerAllowed && legalCommands.any {
      (it.command as? Command.ChooseOption)?.choiceId == "declareTreasure"
    }
    // The skip option is the first ChooseOption whose optionId is "skip", whatever its choiceId.
    // It is sent when the player declines to guess.
    val skipOption = legalCommands.map { it.command }
        .filterIsInstance<Command.ChooseOption>()
        .firstOrNull { it.optionId == "skip" }
    // The tree picker and the pending guess are both keyed on the turn number, so each new turn
    // starts with neither open.
    var showTreasurePrompt by remember(view.gameState.turn.number) { mutableStateOf(false) }
    // This forces the picker closed as soon as declaring stops being legal, for example after a
    // roll or a turn change, so it cannot outlive its commands.
    if (!declarationAvailable) showTreasurePrompt = false
    var pendingWrong by remember(view.gameState.turn.number) { mutableStateOf<Command.ChooseOption?>(null) }

    // The keys are declareTreasure option ids, excluding skip. Tapping one does not send anything
    // yet; it only stores the option for the confirmation dialog. The keys are also used as node
    // ids, so only ids equal to board layout keys are highlighted and clickable.
    val treasureActions = if (rulerAllowed && showTreasurePrompt) {
      legalCommands
        .mapNotNull { spec ->
          val option = spec.command as? Command.ChooseOption ?: return@mapNotNull null
          if (option.choiceId != "declareTreasure" || option.optionId == "skip") return@mapNotNull null
          option.optionId to { pendingWrong = option }
        }
        .toMap()
    } else emptyMap<String, () -> Unit>()
    // تاس‌ها با این مقدار از وسط صفحه به گوشه می‌روند و کوچک می‌شوند.
    var showDice by remember(view.diceRollId) { mutableStateOf(false) }
    // When it is the local player's turn and moves exist, the dice wait 400 ms in the center
    // before moving to the corner. Otherwise they go to the corner at once. Off-turn they return
    // to the center. A key change cancels a pending delay.
    LaunchedEffect(view.diceRollId, rulerAllowed, hasMoves) {
      showDice = if (rulerAllowed) {
        if (hasMoves) {
          delay(400)
        }
        true
      } else {
        false
      }
    }

    // While pieces animate, both dice stay fully visible. Afterwards, a die with no remaining
    // moves fades out and the others stay opaque.
    fun dieAlphaTarget(index: Int): Float {
      if (view.isAnimating) return 1f
      if (availableDice.contains(index)) return 1f
      return 0f
    }

    // Despite its name, diceAlpha is used below as a 0..1 progress value. It scales the dice from
    // center size to corner size and moves them to the corner over 550 ms.
    val diceAlpha by animateFloatAsState(if (showDice) 1f else 0f, tween(550))
    val die1Alpha by animateFloatAsState(dieAlphaTarget(0), tween(400))
    val die2Alpha by animateFloatAsState(dieAlphaTarget(1), tween(400))

    // The pulse swings 0 to 1 and back, 650 ms each way, and drives the color and size of the
    // destination nodes.
    val transition = rememberInfiniteTransition(label = "destinationPulse")
    val destinationPulse by transition.animateFloat(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(650, easing = FastOutSlowInEasing),
            repeatMode = RepeatMode.Reverse,
        ),
        label = "destinationPulse",
    )

    val boardImage = imageResource(Res.drawable.raz_jangal_board)
    val boardAspect = RazJangalBoard.layout.aspectRatio
    val notifications = LocalNotificationController.current
    // The effect is keyed on the message id rather than the text, so the same message shows again
    // when it comes back with a new id. Id 0 and blank text are ignored.
    LaunchedEffect(view.statusMessageId) {
      val message = view.statusMessage
      if (view.statusMessageId != 0 && !message.isNullOrBlank()) notifications.show(message)
    }

    Box(modifier = Modifier.fillMaxSize().background(GameBackdrop)) {
      BoxWithConstraints(modifier = Modifier.fillMaxSize().safeDrawingPadding().padding(horizontal = HudRailWidth)) {
        // The board is fitted to the free box at the layout's aspect ratio. For example, with a
        // 800×400 dp box (ratio 2) and boardAspect 1.5, 2 > 1.5, so the board fills the height at
        // 600×400 dp. A narrower box fills the width instead.
        val boardModifier = if (maxWidth / maxHeight > boardAspect) {
          Modifier.fillMaxHeight().aspectRatio(boardAspect)
        } else {
          Modifier.fillMaxWidth().aspectRatio(boardAspect)
        }
        // Layout direction is forced to left-to-right inside the board, whatever the ambient
        // direction, so node positions and alignments keep the board's own orientation.
        CompositionLocalProvider(
          LocalLayoutDirection provides LayoutDirection.Ltr,
        ) {
          BoxWithConstraints(
            modifier = boardModifier
              .align(Alignment.Center)
              .padding(2.dp)
              .shadow(16.dp, RoundedCornerShape(22.dp), clip = false)
              .background(Color(0xFF0E1438))
              .border(2.dp, Color(0x55FFD98A), RoundedCornerShape(22.dp)),
          ) {
            // Zoom and pan are whatever the canvas reports through onTransformChange. They are
            // replayed on the overlay layer below so that the card, the gate and the pills follow
            // the board.
            var zoom by remember { mutableStateOf(1f) }
            var pan by remember { mutableStateOf(Offset.Zero) }
            // The node list is the typed nodes (hop and tree-option ids pulsing) with the
            // transparent hop targets added after them. When a node is clicked, hop actions are
            // looked up before treasure actions.
            BoardCanvas(
              modifier = Modifier.clip(RoundedCornerShape(22.dp)),
              contentPadding = 0.dp,
              nodes = boardNodesUi(pawnColor, hopNodeIds + treasureActions.keys, destinationPulse) + hopNodes,
              edges = emptyList(),
              pieces = boardPiecesUi(view.gameState, selfUserId, capturableNodeIds),
              clickableNodeIds = hopActions.keys + treasureActions.keys,
              backgroundImage = boardImage,
              onNodeClick = { nodeId -> (hopActions[nodeId] ?: treasureActions[nodeId])?.invoke() },
              onPieceClick = { piece ->
                if (!piece.isOwnPiece) {
                  // Only opponent pieces open a profile. Tapping an own piece does nothing.
                  piece.ownerId?.let { profileUserId = it }
                }
              },
              onTransformChange = { scale, offset ->
                zoom = scale
                pan = offset
              },
            )
            // The board size is read from this BoxWithConstraints before the nested boxes, so the
            // pill markers receive the board's bounds.
            val boardWidth = maxWidth
            val boardHeight = maxHeight
            // The outer box clips the overlay to the board's rounded corners. The inner
            // graphicsLayer applies the same scale and translation the canvas reported.
            Box(modifier = Modifier.fillMaxSize().clip(RoundedCornerShape(22.dp))) {
              Box(
                modifier = Modifier.fillMaxSize().graphicsLayer(
                  scaleX = zoom,
                  scaleY = zoom,
                  translationX = pan.x,
                  translationY = pan.y,
                ),
              ) {
                // The card's fixed fraction places the current target over the courtyard area of
                // the board image.
                TreasureTargetCard(view.gameState, Modifier.atFraction(0.855f, 0.48f))
                // getValue throws if the layout has no "n57" node, so the gate marker depends on
                // that key.
                val gate = RazJangalBoard.layout.nodes.getValue("n57")
                CastleGateMarker(Modifier.atFraction(gate.x, gate.y))
                // Pills are skipped on capturable nodes, where the highlighted opponent piece
                // marks the destination instead.
                DieHopMarkers(dieHops.filter { it.nodeId !in capturableNodeIds }, pawnColor, boardWidth, boardHeight)
              }
            }
            val diceValues = view.diceValues
            if (diceValues != null) {
              // The dice stay composed but become invisible through graphicsLayer when there are
              // no moves and no animation, so their layout and roll state are kept.
              val diceVisible = view.isAnimating || hasMoves
              // At progress 0 the pair is 84 dp dice with 24 dp spacing. At 1 it is 34 dp dice
              // with 10 dp spacing. Values in between interpolate linearly.
              val diceSize = lerp(DICE_SIZE, DICE_CORNER_SIZE, diceAlpha)
              val diceSpacing = lerp(DICE_SPACING, DICE_CORNER_SPACING, diceAlpha)
              val pairWidth = diceSize * 2f + diceSpacing
              // The offset from center, scaled by progress, puts the pair 10 dp inside the
              // bottom-right corner. For example, on a 600 dp wide board at progress 1, pairWidth
              // is 78 dp, so cornerX is 300 − 39 − 10 = 251 dp. The pair's right edge then sits at
              // 300 + 251 + 39 = 590 dp.
              val cornerX = maxWidth / 2f - pairWidth / 2f - 10.dp
              val cornerY = maxHeight / 2f - diceSize / 2f - 10.dp
              Box(
                modifier = Modifier
                  .align(Alignment.Center)
                  .absoluteOffset(cornerX * diceAlpha, cornerY * diceAlpha)
                  .graphicsLayer { alpha = if (diceVisible) 1f else 0f },
              ) {
                // The selected highlight only appears when more than one die has moves. With a
                // single usable die there is nothing to choose between.
                val firstSelected = diceVisible && !view.isAnimating && dieIndex == 0 && availableDice.size > 1
                val secondSelected = diceVisible && !view.isAnimating && dieIndex == 1 && availableDice.size > 1
                // A die is tappable only while visible, when it has moves and is not already the
                // chosen die. Tapping it just changes chosenDie, which refilters the hops and
                // pills.
                val onFirstDie: (() -> Unit)? =
                  if (diceVisible && availableDice.contains(0) && dieIndex != 0) {
                    { chosenDie = 0 }
                  } else null
                val onSecondDie: (() -> Unit)? =
                  if (diceVisible && availableDice.contains(1) && dieIndex != 1) {
                    { chosenDie = 1 }
                  } else null
                DicePair(
                  diceValues,
                  view.diceRollId,
                  Modifier,
                  diceSize,
                  diceSpacing,
                  die1Alpha,
                  die2Alpha,
                  firstSelected,
                  secondSelected,
                  onFirstDie,
                  onSecondDie,
                )
              }
            }
          }
        }
      }

      GameHud(
        controller.playerIds.map { playerId ->
          val treasures = view.gameState.counters[playerId]?.get("treasuresFound") ?: 0
          // The score is the "treasuresFound" counter, defaulting to 0, shown with a star in
          // Persian digits. The active flag is cleared once a winner exists. Only the current
          // player shows timer progress.
          HudPlayer(
            playerId,
            controller.nameOf(playerId),
            controller.avatarOf(playerId),
            playerColorFor(view.gameState, playerId),
            "$treasures★".toPersianDigits(),
            playerId == view.currentPlayerId && view.winnerId == null,
            playerId == selfUserId,
            if (playerId == view.currentPlayerId) view.turnTimerProgress else 0f,
          )
        },
        { showExitConfirm = true },
        onHelp = { showTutorial = true },
        onPlayerClick = { id -> profileUserId = id },
      )

      // This prompt appears while declaring is legal and the picker is closed. "Yes" opens the
      // tree picker. "No" sends the skip option, if one is legal.
      if (declarationAvailable && !showTreasurePrompt) {
        AppConfirmDialog(
          "گنج را حدس می‌زنی؟",
          "پیش از پرتاب تاس می‌توانی حدس بزنی گنجِ فعلی زیر کدام درخت است. اگر درست باشد یک گنج می‌گیری؛ اگر غلط باشد به شروع برمی‌گردی.",
          "بله، حدس می‌زنم",
          "نه، تاس می‌اندازم",
          { showTreasurePrompt = true },
          { skipOption?.let { controller.onCommand(it) } },
        )
      }

      // Tapping a tree stores its option here, and the dialog shows the current target card so the
      // guess can be checked. Confirming sends the option and closes the picker. Cancelling clears
      // only the pending guess, leaving the picker open.
      pendingWrong?.let { wrong ->
        val currentTarget = view.gameState.custom["currentTarget"]?.jsonPrimitive?.content
        AppAlertDialog(
          onDismissRequest = { pendingWrong = null },
          confirmButton = {
            TextButton(
              onClick = {
                pendingWrong = null
                showTreasurePrompt = false
                controller.onCommand(wrong)
              },
            ) { Text("بله، مطمئنم") }
          },
          dismissButton = {
            TextButton(onClick = { pendingWrong = null }) { Text("انصراف") }
          },
          title = { Text("حدس گنج") },
          text = {
            Column(modifier = Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
              if (currentTarget != null) {
                TreasureCardFace(currentTarget, 96.dp)
              }
              Spacer(Modifier.height(12.dp))
              Text("فکر می‌کنی این گنج زیر درختی که زدی است؟ اگر اشتباه باشد به شروع برمی‌گردی.")
            }
          },
        )
      }

      // While the picker is open, the roll button is hidden and the pulsing tree nodes are the tap
      // targets.
      if (showTreasurePrompt) {
        Row(
          modifier = Modifier
            .align(Alignment.BottomCenter)
            .padding(16.dp)
            .shadow(8.dp, RoundedCornerShape(16.dp))
            .background(Color(0xE6101535), RoundedCornerShape(16.dp))
            .padding(horizontal = 16.dp, vertical = 10.dp),
          horizontalArrangement = Arrangement.spacedBy(12.dp),
          verticalAlignment = Alignment.CenterVertically,
        ) {
          Text("یکی از درخت‌های چشمک‌زن را انتخاب کن", color = Color.White, fontSize = 14.sp)
          // Closing the picker while declaring is still legal brings back the guess prompt above.
          TextButton(onClick = { showTreasurePrompt = false }) { Text("انصراف") }
        }
      }

      // The label comes from the command spec when it has one, with a Persian default otherwise.
      if (rollCommand != null && !showTreasurePrompt) {
        RollButton(
          { controller.onCommand(rollCommand.command) },
          rollCommand.label ?: "پرتاب تاس",
          Modifier.align(Alignment.BottomEnd).padding(16.dp),
        )
      }

      if (showTutorial) {
        // Dismissing the tutorial both hides it and records that it has been seen.
        RazJangalTutorialDialog {
          showTutorial = false
          markRazJangalTutorialSeen(feedbackStorage)
        }
      }

      // A null subscription status counts as active here, so free chat is allowed unless the
      // status is explicitly inactive. Sending free text otherwise routes to the premium prompt.
      if (chatModel != null && chatState != null) {
        BoxScopeChat(
          chatState,
          selfUserId,
          chatModel::toggleOpen,
          chatModel::close,
          chatModel::send,
          chatModel::setMuted,
          chatModel::open,
          subscriptionStatus?.active != false,
          chatModel::sendQuick,
          { subscriptionManager.promptPremium("برای چت آزاد در بازی اشتراک لازم است. پیام‌های آماده و واکنش‌ها رایگان‌اند.") },
          Modifier.fillMaxSize(),
        )
      }

      // The winner overlay blocks the finished match. Exiting calls leave in the screen's
      // coroutine scope before replacing the stack with MainShell.
      view.winnerId?.let { winnerId ->
        val winnerName = controller.nameOf(winnerId)
        WinnerOverlay(winnerName, winnerId == selfUserId) {
          scope.launch {
            controller.leave()
            controllers.navigation.replaceAll(MainShell())
          }
        }
      }

      // Leaving through this dialog takes the same steps as the winner exit, after closing the
      // dialog.
      if (showExitConfirm) {
        AppConfirmDialog(
          "از بازی خارج می‌شوی؟",
          "با خروج، بازی را رها کرده‌ای و نمی‌توانی برگردی.",
          "خروج",
          "ادامه‌ی بازی",
          {
            showExitConfirm = false
            scope.launch {
              controller.leave()
              controllers.navigation.replaceAll(MainShell())
            }
          },
          { showExitConfirm = false },
        )
      }

      // The profile screen and the user id are offered only when the controller allows viewing
      // profiles. Choosing to view closes the dialog before pushing PlayerProfileScreen.
      profileUserId?.let { userId ->
        PlayerProfileDialog(
          controller.nameOf(userId),
          controller.avatarOf(userId),
          controller.canViewProfiles,
          {
            profileUserId = null
            controllers.navigation.push(PlayerProfileScreen(userId))
          },
          { profileUserId = null },
          if (controller.canViewProfiles) userId else null,
          "raz_jangal",
        )
      }

      // The reveal dialog stays up until the controller clears the revealed treasure.
      view.revealedTreasure?.let { RevealedTreasureDialog(it, controller::dismissRevealedTreasure) }
    }
  }
}

private const val CASTLE_COURTYARD_X_FRACTION = 0.855f
private const val CASTLE_COURTYARD_Y_FRACTION = 0.48f
private const val DICE_SETTLE_HOLD_MS = 2300L

/** Piece colors, assigned by player order. */
private val playerColors =
    listOf(
        Color(0xFFE53935),
        Color(0xFF1E88E5),
        Color(0xFF43A047),
        Color(0xFFFDD835),
    )

/**
 * Destination nodes pulse from this color toward the current player's color.
 */
private val defaultTileColor = Color(0xFFFFD54F)

private val CASTLE_CARD_SIZE = 56.dp
private val GATE_MARKER_SIZE = 28.dp
/**
 * These sizes are the two ends of the dice interpolation in Content, used at the center and at the
 * corner.
 */
internal val DICE_SIZE = 84.dp
internal val DICE_CORNER_SIZE = 34.dp
internal val DICE_SPACING = 24.dp
internal val DICE_CORNER_SPACING = 10.dp
private val DICE_CORNER_PADDING = 16.dp
private val HUD_BAR_HEIGHT = 58.dp
private val DICE_BAR_HEIGHT = 44.dp
private val DICE_TRAY_GAP = 4.dp

/** Color of one player's pieces, robust to unknown ids (index-modulo). */
internal fun playerColorFor(
    gameState: GameState,
    playerId: String,
): Color {
    // An unknown id gives -1, which is coerced to the first color. Indexes wrap modulo the four
    // colors, so a fifth player (index 4) also gets index 0's color.
    val index = gameState.players.indexOfFirst { it.id == playerId }.coerceAtLeast(0)
    return playerColors[index % playerColors.size]
}

/**
 * Board nodes colored by their type; destination nodes pulse from the default
 * tile color towards [destinationColor] and grow with [pulse].
 */
private fun boardNodesUi(
    destinationColor: Color,
    destinationNodeIds: Set<String>,
    pulse: Float,
): List<BoardNodeUi> =
    RazJangalBoard.layout.nodes.map { (key, position) ->
        if (key in destinationNodeIds) {
            // The pulse drives both color and radius. For example, at pulse 0.5 the color sits
            // halfway between the tile color and the player color, and the radius is 6 × 0.5 + 16
            // = 19.
            BoardNodeUi(
                key,
                position.x,
                position.y,
                lerp(defaultTileColor, destinationColor, pulse),
                6f * pulse + 16f,
            )
        } else {
            // The node type is found by a linear search of the logic nodes. A missing definition
            // falls through to the grey color and the 10f radius.
            val def = RazJangalBoard.logic.nodes.firstOrNull { it.id == key }
            val color =
                when (def?.type) {
                    "CASTLE_GATE" -> Color(0xFFFFB300)
                    "START" -> Color(0xAA66BB6A)
                    "TREE" -> Color(0xFF28BEF8)
                    else -> Color(0x33616161)
                }
            // NORMAL nodes draw smallest and the castle gate largest. Every other type, including
            // START and TREE, uses 10f.
            val radius =
                when (def?.type) {
                    "NORMAL" -> 5f
                    "CASTLE_GATE" -> 16f
                    else -> 10f
                }
            BoardNodeUi(key, position.x, position.y, color, radius)
        }
    }

/** Pieces on the board; opponents standing on [capturableNodeIds] are marked capturable. */
internal fun boardPiecesUi(
    gameState: GameState,
    selfPlayerId: String,
    capturableNodeIds: Set<String> = emptySet(),
): List<BoardPieceUi> =
    gameState.pieces.map { piece ->
        val index = gameState.players.indexOfFirst { it.id == piece.ownerId }.coerceAtLeast(0)
        // The color follows the same index-modulo rule as playerColorFor. A piece is marked
        // capturable only if it is not the local player's and its node is in the set.
        BoardPieceUi(
            piece.id,
            piece.nodeId,
            playerColors[index % playerColors.size],
            28f,
            piece.ownerId == selfPlayerId,
            piece.ownerId != selfPlayerId && piece.nodeId in capturableNodeIds,
            piece.ownerId,
        )
    }

/** Card face of the current target treasure; nothing is drawn while no target is set. */
@Composable
internal fun TreasureTargetCard(
    gameState: GameState,
    modifier: Modifier = Modifier,
) {
    // The early return draws nothing while the game state has no currentTarget entry.
    val target = gameState.custom["currentTarget"]?.jsonPrimitive?.content ?: return
    TreasureCardFace(target, CASTLE_CARD_SIZE, modifier)
}

/**
 * The gate marker is reused as the icon of the reveal and winner dialogs.
 */
@Composable
internal fun CastleGateMarker(modifier: Modifier = Modifier) {
    GateMarkerFace(GATE_MARKER_SIZE, modifier)
}

/**
 * The dialog shows the revealed treasure's image. Both the button and a dismiss request call
 * onDismiss.
 */
@Composable
internal fun RevealedTreasureDialog(
    revealed: RevealedTreasure,
    onDismiss: () -> Unit,
) {
    AppAlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = onDismiss) { Text("باشه") }
        },
        icon = { CastleGateMarker() },
        title = { Text("ورود موفق") },
        text = {
            Column(
                modifier = Modifier.fillMaxWidth(),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                TreasureImage(revealed.treasureId, 96.dp)
                Spacer(Modifier.height(8.dp))
                Text("این گنج پنهان شده است.")
            }
        },
        containerColor = AppColors.surface,
        shape = RoundedCornerShape(24.dp),
        iconContentColor = AppColors.accent,
        titleContentColor = AppColors.text,
    )
}

/** Step pills drawn at the board nodes of each die hop. */
@Composable
private fun DieHopMarkers(
    markers: List<DieHopMarker>,
    color: Color,
    maxWidth: Dp,
    maxHeight: Dp,
) {
    // Each pill sits centered on its landing node's fractional position. getValue throws if a
    // marker's node is missing from the layout.
    markers.forEach { marker ->
        val position = RazJangalBoard.layout.nodes.getValue(marker.nodeId)
        StepPill(
            marker.steps,
            color,
            Modifier.atFraction(position.x, position.y),
        )
    }
}

/** Centers a child at a 0..1 fraction of the parent's max size. */
internal fun Modifier.atFraction(
    fx: Float,
    fy: Float,
): Modifier =
    this.layout { measurable, constraints ->
        val placeable = measurable.measure(Constraints())
        // The modifier takes the parent's full max size, which therefore has to be bounded, as
        // inside the fillMaxSize boxes above. The child is measured without constraints, so it
        // keeps its natural size.
        layout(constraints.maxWidth, constraints.maxHeight) {
            // The child's center goes to the fraction of the parent's size. For example, in
            // 600×400 px with fx 0.5 and fy 0.25, a 40×20 px child is placed at x = 300 − 20 = 280
            // and y = 100 − 10 = 90.
            placeable.place(
                x = round(constraints.maxWidth * fx - placeable.width / 2f).toInt(),
                y = round(constraints.maxHeight * fy - placeable.height / 2f).toInt(),
            )
        }
    }

/** Full-screen placeholder while the game connects; offers an exit once connecting failed. */
@Composable
internal fun ConnectingState(
    failed: Boolean,
    onExit: () -> Unit,
) {
    // The placeholder uses the same backdrop as the game, so the switch to the board does not
    // flash.
    Box(
        modifier = Modifier.fillMaxSize().background(GameBackdrop),
        contentAlignment = Alignment.Center,
    ) {
        Column(verticalArrangement = Arrangement.spacedBy(12.dp), horizontalAlignment = Alignment.CenterHorizontally) {
            // Before a failure it shows a preparing message. After a failure it shows an error and
            // adds the exit button.
            Text(
                text = if (failed) "اتصال به بازی برقرار نشد" else "در حال آماده\u200cسازی بازی...",
                color = AppColors.text,
                style = MaterialTheme.typography.titleMedium,
            )
            if (failed) {
                TextButton(onClick = onExit) { Text("خروج") }
            }
        }
    }
}

/**
 * Dismiss requests are ignored, so the exit button is the way out of a finished match.
 */
@Composable
internal fun WinnerOverlay(
    winnerName: String,
    isSelf: Boolean,
    onExit: () -> Unit,
) {
    // Title and text switch on whether the local player won. Other players see the winner's name.
    AppAlertDialog(
        onDismissRequest = { },
        confirmButton = {
            TextButton(onClick = onExit) { Text("خروج") }
        },
        icon = { CastleGateMarker() },
        title = { Text(if (isSelf) "تو برنده شدی!" else "بازی تمام شد") },
        text = { Text(if (isSelf) "همه\u200cی گنج\u200cها را پیدا کردی." else "برنده: $winnerName") },
        containerColor = AppColors.surface,
        shape = RoundedCornerShape(24.dp),
        iconContentColor = AppColors.accent,
        titleContentColor = AppColors.text,
    )
}
