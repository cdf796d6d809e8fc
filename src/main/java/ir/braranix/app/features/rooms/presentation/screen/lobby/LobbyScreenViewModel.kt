/*
 * Drives the lobby of one online room: it joins the room, keeps the room state current from the
 * realtime stream and from re-joins, and finally replaces itself with the game screen that matches
 * the room's game. Init starts five coroutines that run side by side: loading the own user,
 * joining, collecting room states, collecting start signals, and polling a full room stuck in
 * WAITING. Room states from every source pass through applyRoomState, which also starts the
 * catalog lookup and chooses between showing the countdown and entering a resumed game. The
 * private flags below are shared by these coroutines and guard against entering the game twice. UI
 * events arrive through handleEvents and mostly toggle dialog or snackbar state.
 */
package ir.braranix.app.features.rooms.presentation.screen.lobby

import cafe.adriel.voyager.core.model.screenModelScope
import ir.braranix.app.core.network.ApiResult
import ir.braranix.app.core.realtime.RealtimeClient
import ir.braranix.app.coreui.screen.base.BaseViewModel
import ir.braranix.app.coreui.screen.contract.CommonEffect
import ir.braranix.app.features.catalog.application.usecase.GetCatalogUseCase
import ir.braranix.app.features.friends.application.GetFriendsUseCase
import ir.braranix.app.features.game.presentation.screen.basketball.BasketballGameScreen
import ir.braranix.app.features.game.presentation.screen.bowling.BowlingGameScreen
import ir.braranix.app.features.game.presentation.screen.cuppong.CupPongGameScreen
import ir.braranix.app.features.game.presentation.screen.dotsandboxes.DotsAndBoxesGameScreen
import ir.braranix.app.features.game.presentation.screen.explodingkittens.ExplodingKittensGameScreen
import ir.braranix.app.features.game.presentation.screen.gamePlaceholder.GamePlaceholderScreen
import ir.braranix.app.features.game.presentation.screen.marpele.MarPeleGameScreen
import ir.braranix.app.features.game.presentation.screen.mench.MenchGameScreen
import ir.braranix.app.features.game.presentation.screen.othello.OthelloGameScreen
import ir.braranix.app.features.game.presentation.screen.razjangal.RazJangalGameScreen
import ir.braranix.app.features.game.presentation.screen.soccer.SoccerGameScreen
import ir.braranix.app.features.mainshell.presentation.MainShell
import ir.braranix.app.features.messages.application.usecase.SendMessageUseCase
import ir.braranix.app.features.messages.application.usecase.StartConversationUseCase
import ir.braranix.app.features.profile.application.usecase.GetMeUseCase
import ir.braranix.app.features.rooms.application.usecase.JoinRoomUseCase
import ir.braranix.app.features.rooms.application.usecase.LeaveRoomUseCase
import ir.braranix.app.features.rooms.application.usecase.RoomActionErrorException
import ir.braranix.app.features.rooms.application.usecase.StartRoomUseCase
import ir.braranix.app.platform.InviteLinks
import ir.braranix.app.platform.shareText
import ir.braranix.app.shared.friends.FriendDto
import ir.braranix.app.shared.rooms.RoomStateDto
import ir.braranix.app.shared.rooms.RoomStatus
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.koin.core.annotation.Factory
import org.koin.core.annotation.InjectedParam

/**
 * Koin builds a new instance per request with roomId, startedNow and resuming passed in;
 * startedNow seeds showStartCountdown so a room that was just started opens on the countdown, and
 * resuming changes how an already STARTED room is handled in applyRoomState.
 */
@Factory
class LobbyScreenViewModel(
    private val realtimeClient: RealtimeClient,
    private val joinRoomUseCase: JoinRoomUseCase,
    private val leaveRoomUseCase: LeaveRoomUseCase,
    private val startRoomUseCase: StartRoomUseCase,
    private val getMeUseCase: GetMeUseCase,
    private val getFriendsUseCase: GetFriendsUseCase,
    private val startConversationUseCase: StartConversationUseCase,
    private val sendMessageUseCase: SendMessageUseCase,
    private val getCatalogUseCase: GetCatalogUseCase,
    @InjectedParam roomId: String,
    @InjectedParam startedNow: Boolean = false,
    @InjectedParam private val resuming: Boolean = false,
) : BaseViewModel<LobbyContract.State, LobbyContract.Event, LobbyContract.Effect>(
    initialState = LobbyContract.State(roomId = roomId, showStartCountdown = startedNow),
) {

    /**
     * Set once in onCountdownFinished; after that, further countdown finishes and resume attempts
     * return early, and the stuck-room watcher stops.
     */
    private var enteredGame = false
    /**
     * True while a catalog lookup runs or after one found the game; reset by loadGame when the
     * game was not found, so a later room state can look again.
     */
    private var gameLoadStarted = false
    /**
     * Set only when a STARTED room arrives while resuming; both applyRoomState and loadSelf then
     * call enterRunningGameIfNeeded, so whichever of room state and user id arrives last enters
     * the game.
     */
    private var resumeRunningGame = false
    /**
     * Counts 250 ms waits for selfUserId in onCountdownFinished and is never reset, so the 40-wait
     * budget (about 10 s) covers the whole lifetime of the instance.
     */
    private var selfWaitRetries = 0

    /**
     * Each call only launches a coroutine in screenModelScope, so they all run concurrently and
     * are cancelled with the screen model; this order does not decide which finishes first.
     */
    init {
        loadSelf()
        joinRoom()
        observeRoomState()
        observeRoomStarted()
        watchForStuckFullRoom()
    }

    override fun handleEvents(event: LobbyContract.Event) {
        when (event) {
            LobbyContract.Event.OnExitClicked -> setState { copy(showExitConfirm = true) }
            LobbyContract.Event.OnExitDismissed -> setState { copy(showExitConfirm = false) }
            LobbyContract.Event.OnExitConfirmed -> exitRoom()
            LobbyContract.Event.OnCopyCodeClicked ->
                setState { copy(snackbarMessage = "کپی شد") }
            LobbyContract.Event.OnShareClicked -> openShare()
            LobbyContract.Event.OnShareDismissed -> setState { copy(showShare = false) }
            // Closes the share sheet before handing the invite link to the platform share.
            LobbyContract.Event.OnShareExternalClicked -> {
                setState { copy(showShare = false) }
                shareInvite()
            }
            is LobbyContract.Event.OnSendInviteToFriend -> sendInviteToFriend(event.friend)
            LobbyContract.Event.OnStartClicked -> startRoom()
            LobbyContract.Event.OnCountdownFinished -> onCountdownFinished()
            LobbyContract.Event.OnSnackbarShown -> setState { copy(snackbarMessage = null) }
        }
    }

    private fun openShare() {
        val code = state.value.roomState?.room?.code
        // The code is null until a room state has arrived; an empty code is treated the same way.
        if (code.isNullOrEmpty()) {
            setState { copy(snackbarMessage = "اتاق هنوز بارگذاری نشده") }
            return
        }
        setState { copy(showShare = true) }
        // Friend list: lazy-load once.
        if (state.value.friends == null) {
            screenModelScope.launch {
                val friends = (getFriendsUseCase.friends() as? ApiResult.Success)?.data
                setState { copy(friends = friends ?: emptyList()) }
            }
        }
    }

    private fun sendInviteToFriend(friend: FriendDto) {
        val code = state.value.roomState?.room?.code ?: return
        if (code.isEmpty()) return
        // Ignores a friend whose invite is in flight or already sent, so repeated taps send at
        // most one message per friend.
        if (friend.userId in state.value.sendingTo || friend.userId in state.value.sentTo) return
        setState { copy(sendingTo = sendingTo + friend.userId) }
        screenModelScope.launch {
            val conversationId = (startConversationUseCase.execute(
                null,
                friend.userId,
            ) as? ApiResult.Success)?.data?.id
            // ok holds an error text, and null stands for success: without a conversation id it is
            // the fixed failure text, otherwise it is whatever send returns.
            val ok = if (conversationId == null) {
                "ارسال نشد، دوباره تلاش کن"
            } else {
                sendMessageUseCase.send(
                    conversationId = conversationId,
                    text = InviteLinks.build(code),
                )
            }
            // On success the friend moves from sendingTo to sentTo; on failure the friend only
            // leaves sendingTo, so the invite can be retried, and the error text replaces the
            // snackbar.
            setState {
                copy(
                    sendingTo = sendingTo - friend.userId,
                    sentTo = if (ok == null) sentTo + friend.userId else sentTo,
                    snackbarMessage = ok ?: snackbarMessage,
                )
            }
        }
    }

    private fun shareInvite() {
        val code = state.value.roomState?.room?.code
        if (code.isNullOrEmpty()) {
            setState { copy(snackbarMessage = "اتاق هنوز بارگذاری نشده") }
            return
        }
        shareText(InviteLinks.build(code))
    }

    private fun loadSelf() {
        screenModelScope.launch {
            // Retry up to five times with growing delays (~15s in total); without
            // selfUserId the game screen falls back to a placeholder.
            for (attempt in 0 until 5) {
                val result = getMeUseCase.execute()
                if (result is ApiResult.Success) {
                    setState { copy(selfUserId = result.data.id) }
                    // A resumed game that was waiting only for the user id can now be entered.
                    enterRunningGameIfNeeded()
                    return@launch
                }
                delay(1000L * (attempt + 1))
            }
        }
    }

    // Joins the room, retrying up to five times with growing delays until the join
    // succeeds or a room state has arrived.
    private fun joinRoom() {
        screenModelScope.launch {
            // Also used to end the loop when the room is gone, not only after a successful join.
            var joinedOk = false
            for (attempt in 0 until 5) {
                val result = joinRoomUseCase.execute(state.value.roomId)
                result.onSuccess { dto ->
                    applyRoomState(dto)
                    joinedOk = true
                }.onFailure { err ->
                    when {
                        // Room is gone: don't keep retrying, go back home.
                        err is RoomActionErrorException && err.error.code == "ROOM_NOT_FOUND" -> {
                            setEffect {
                                LobbyContract.Effect.Common(
                                    CommonEffect.Navigation.ReplaceAll(MainShell()),
                                )
                            }
                            joinedOk = true // terminate the loop without success
                        }
                        // Only the fifth failed attempt (attempt 4) shows a snackbar, with the
                        // error message or a fallback naming the exception class; earlier failures
                        // stay silent.
                        attempt == 4 -> setState {
                            val msg = when {
                                err.message != null -> err.message!!
                                else -> "خطا در ورود به اتاق (${err::class.simpleName})"
                            }
                            copy(snackbarMessage = msg)
                        }
                    }
                }
                if (joinedOk) return@launch
                // Stops retrying once a room state exists, for example one delivered by the
                // realtime stream; otherwise waits 1, 2, 3, 4 and 5 seconds after attempts 0 to 4.
                if (state.value.roomState != null) return@launch
                delay(1000L * (attempt + 1))
            }
        }
    }

    private fun observeRoomState() {
        screenModelScope.launch {
            // Pushed states take the same path as the join result, so countdown and resume logic
            // run for both.
            realtimeClient.roomState(state.value.roomId).collect { dto ->
                applyRoomState(dto)
            }
        }
    }

    private fun applyRoomState(dto: RoomStateDto) {
        // Does nothing after the first call unless the previous lookup failed to find the game.
        loadGame(dto.room.gameId) // fetch the game once when the room's gameId is known
        setState {
            copy(
                roomState = dto,
                // Once shown, the start countdown is never cleared by a later room state.
                showStartCountdown = showStartCountdown || dto.startedNow,
            )
        }
        // A STARTED room is entered directly only when resuming; otherwise the start
        // countdown is shown.
        if (dto.room.status == RoomStatus.STARTED && !enteredGame && !state.value.showStartCountdown) {
            // Example: a STARTED room arrives with no countdown showing; with resuming false the
            // countdown is shown, with resuming true the game is entered now or, if selfUserId is
            // still loading, when loadSelf finishes.
            if (resuming) {
                resumeRunningGame = true
                enterRunningGameIfNeeded()
            } else {
                setState { copy(showStartCountdown = true) }
            }
        }
    }

    /** Every 3 seconds, until the game has been entered, re-joins a room that is full
     *  but still WAITING and applies the returned room state. */
    private fun watchForStuckFullRoom() {
        screenModelScope.launch {
            // Checked once before the first wait, and again after each round in the loop.
            if (enteredGame) return@launch
            delay(3000)
            while (true) {
                val s = state.value.roomState
                // Example: maxPlayers 4, four players and still WAITING triggers a re-join every 3
                // seconds; a failed re-join is ignored until the next round.
                if (s != null && s.room.status == RoomStatus.WAITING && s.players.size >= s.room.maxPlayers) {
                    joinRoomUseCase.execute(state.value.roomId).onSuccess { applyRoomState(it) }
                }
                if (enteredGame) return@launch
                delay(3000)
            }
        }
    }

    // Shows the start countdown whenever the server signals that the room started.
    private fun observeRoomStarted() {
        screenModelScope.launch {
            // The emitted value is ignored; the game itself is entered only when the UI reports
            // OnCountdownFinished.
            realtimeClient.roomStarted(state.value.roomId).collect {
                setState { copy(showStartCountdown = true) }
            }
        }
    }

    private fun startRoom() {
        screenModelScope.launch {
            // Success changes no state here; the started room shows up through roomStarted and
            // roomState.
            startRoomUseCase.execute(state.value.roomId).onFailure { err ->
                setState { copy(snackbarMessage = err.message ?: "خطا در شروع بازی") }
            }
        }
    }

    private fun exitRoom() {
        // Captured before navigating so the leave request has the id regardless of later state.
        val roomId = state.value.roomId
        setState { copy(showExitConfirm = false) }
        // Pops first so the user leaves at once without waiting for the leave request.
        setEffect { LobbyContract.Effect.Common(CommonEffect.Navigation.Pop) }
        // NonCancellable detaches the job from the scope's job, so the leave request still runs
        // after popping cancels screenModelScope.
        screenModelScope.launch(NonCancellable) {
            leaveRoomUseCase.execute(roomId)
        }
    }

    /** When resuming a running game, enters the match screen directly once both the
     *  own user id and the room state are known. */
    private fun enterRunningGameIfNeeded() {
        if (!resumeRunningGame || enteredGame) return
        // Both are needed: the game screens take the players from the room state and the own user
        // id.
        if (state.value.selfUserId != null && state.value.roomState != null) onCountdownFinished()
    }

    /** Picks the game screen based on room.gameId; the "mench" variants pass their
     *  arm count to the screen. */
    private fun onCountdownFinished() {
        if (enteredGame) return
        // selfUserId may still be loading: retry every 250ms, at most 40 times, before
        // building the screen.
        if (state.value.selfUserId == null && selfWaitRetries++ < 40) {
            // The post-increment compares the count before adding one, so at most 40 waits; once
            // spent, selfUserId stays null and the placeholder screen is used.
            screenModelScope.launch { delay(250); onCountdownFinished() }
            return
        }
        // Set before building the screen so any call arriving later returns at the first check.
        enteredGame = true
        val s = state.value
        val roomId = s.roomId
        val room = s.roomState
        val selfUserId = s.selfUserId
        val gameId = room?.room?.gameId
        // Null for every game that is not a mench variant, which skips that branch.
        val mench = gameId?.let { MENCH_ARMS[it] }
        // Branches are checked in order and each needs selfUserId; gameId is taken from the room,
        // so a matching gameId means room is non-null. Example: "mench_6" with a known user builds
        // MenchGameScreen.online(6, ...); an unknown gameId or a missing user id falls to the
        // placeholder.
        val screen = when {
            gameId == RAZ_JANGAL_GAME_ID && selfUserId != null -> RazJangalGameScreen(roomId, room!!.players, selfUserId)
            mench != null && selfUserId != null -> MenchGameScreen.online(mench, roomId, room!!.players, selfUserId)
            gameId == MAR_O_PELE_GAME_ID && selfUserId != null -> MarPeleGameScreen.online(roomId, room!!.players, selfUserId)
            gameId == CUP_PONG_GAME_ID && selfUserId != null -> CupPongGameScreen.online(roomId, room!!.players, selfUserId)
            gameId == DOTS_AND_BOXES_GAME_ID && selfUserId != null -> DotsAndBoxesGameScreen.online(roomId, room!!.players, selfUserId)
            gameId == OTHELLO_GAME_ID && selfUserId != null -> OthelloGameScreen.online(roomId, room!!.players, selfUserId)
            gameId == EXPLODING_KITTENS_GAME_ID && selfUserId != null -> ExplodingKittensGameScreen.online(roomId, room!!.players, selfUserId)
            gameId == BASKETBALL_GAME_ID && selfUserId != null -> BasketballGameScreen.online(roomId, room!!.players, selfUserId)
            gameId == BOWLING_GAME_ID && selfUserId != null -> BowlingGameScreen.online(roomId, room!!.players, selfUserId)
            gameId == SOCCER_GAME_ID && selfUserId != null -> SoccerGameScreen.online(roomId, room!!.players, selfUserId)
            else -> GamePlaceholderScreen(
                roomId = roomId,
                players = room?.players?.map { it.displayName } ?: emptyList(),
                debugInfo = "game=$gameId self=${selfUserId != null}",
            )
        }
        // Replace instead of push, so back from the game does not return to this lobby.
        setEffect {
            LobbyContract.Effect.Common(CommonEffect.Navigation.Replace(screen))
        }
    }

    /** Looks up this room's game in the catalog (cached catalog first) and stores it.
     *  Runs once; if the game isn't found, a later room state may try again. */
    private fun loadGame(gameId: String) {
        if (gameLoadStarted) return
        gameLoadStarted = true
        screenModelScope.launch {
            // The network is queried only when there is no cached catalog; a failed request leaves
            // games null, which counts as not found.
            val games = getCatalogUseCase.cached()?.games
                ?: (getCatalogUseCase.execute() as? ApiResult.Success)?.data?.games
            val found = games?.firstOrNull { it.id == gameId }
            if (found == null) gameLoadStarted = false // allow a later room state to retry
            // Keeps any game already in state when nothing was found.
            setState { copy(game = found ?: game) }
        }
    }

    /**
     * Game ids matched against room.gameId in onCountdownFinished to choose the game screen.
     */
    private companion object {
        // Arm count per mench variant.
        val MENCH_ARMS = mapOf("mench" to 4, "mench_6" to 6)
        const val RAZ_JANGAL_GAME_ID = "raz_jangal"
        const val MAR_O_PELE_GAME_ID = "mar_o_pele"
        const val CUP_PONG_GAME_ID = "cup_pong"
        const val DOTS_AND_BOXES_GAME_ID = "dots_and_boxes"
        const val OTHELLO_GAME_ID = "othello"
        const val EXPLODING_KITTENS_GAME_ID = "exploding_kittens"
        const val BASKETBALL_GAME_ID = "basketball"
        const val BOWLING_GAME_ID = "bowling"
        const val SOCCER_GAME_ID = "soccer"
    }
}
