/*
 * Keeps an online Othello screen in step with a server room. One coroutine feeds every realtime
 * game message into handle, and another retries joinRoom until a snapshot arrives or the attempts
 * run out. Each snapshot replaces the whole game state. From it the code derives the move hints,
 * the last placed cell and any pass, then restarts a turn timer that only drives the UI. Moves go
 * to the server as commands and change nothing locally until the next snapshot.
 */
package ir.braranix.app.features.game.presentation.screen.othello

import cafe.adriel.voyager.core.model.screenModelScope

import ir.braranix.app.core.realtime.GameServerMessage
import ir.braranix.app.core.realtime.RealtimeClient
import ir.braranix.app.shared.engine.games.othello.OthelloLogic
import ir.braranix.app.shared.engine.rng.SeededRng
import ir.braranix.app.shared.engine.ruleset.Command
import ir.braranix.app.shared.rooms.RoomPlayerDto

import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonObject

/**
 * Online Othello: the game state comes from server snapshots over the realtime
 * channel, and local moves are sent as game commands.
 */
class OnlineOthelloGameViewModel(
    private val roomId: String,
    override val selfId: String,
    players: List<RoomPlayerDto>,
    private val realtime: RealtimeClient,
) : OthelloGameController() {

    private val seated = players.sortedBy { it.seat }

    override val isOnline = true
    override val playerIds: List<String> = seated
        .map { it.userId }.distinct().take(2).toMutableList().also {
            // If selfId is missing, it takes the second seat, or is appended if there is room. For
            // example, ids [a, b] with self c become [a, c].
            if (selfId !in it) if (it.size == 2) it[1] = selfId else it.add(selfId)
            // Pads the list to two ids, so the other player can be found by first { it != me }.
            if (it.size < 2) it.add("opponent")
        }
    private val byId = seated.associateBy { it.userId }

    override fun nameOf(id: String) = byId[id]?.displayName ?: "بازیکن"
    override fun avatarOf(id: String) = byId[id]?.avatarUrl ?: id

    private val _ui = MutableStateFlow(
        OthelloUiState(
            gameState = ruleSet.setup(playerIds, 1, JsonObject(emptyMap()), SeededRng(0)),
            connected = false,
        )
    )
    override val uiState: StateFlow<OthelloUiState> = _ui

    private var passCounter = 0
    private var timerJob: Job? = null

    init {
        screenModelScope.launch {
            realtime.gameMessages(roomId).collect { handle(it) }
        }
        screenModelScope.launch {
            // Up to 4 joins, 2.5 s apart, until handle sets connected. After about 10 s with no
            // snapshot, connectionFailed is raised.
            repeat(ATTEMPTS) {
                if (_ui.value.connected) return@launch
                realtime.joinRoom(roomId)
                delay(WAIT_MS)
            }
            if (!_ui.value.connected) _ui.update { it.copy(connectionFailed = true) }
        }
    }

    override fun place(row: Int, col: Int) {
        val st = _ui.value
        // The cell must be in hints, which are only filled on our turn, so off-turn or illegal
        // taps send nothing.
        if (st.connected && !st.finished &&
            st.gameState.turn.currentPlayerId == selfId &&
            (row to col) in st.hints
        ) screenModelScope.launch {
            realtime.sendGameCommand(roomId, Command.ChooseOption("place", "$row,$col"))
        }
    }

    override suspend fun leave() { realtime.leaveRoom(roomId) }

    private fun handle(message: GameServerMessage) {
        // Every message that is not a snapshot is ignored.
        val msg = message as? GameServerMessage.Snapshot ?: return
        val state = msg.state
        val finished = ruleSet.isFinished(state)
        val prev = _ui.value
        // Node-set diff → the single newly placed node. Only after we're
        // connected (the first snapshot is a baseline, not a move).
        val prevNodes = prev.gameState.pieces.map { it.nodeId }.toSet()
        val placedNode = state.pieces.map { it.nodeId }.filter { it !in prevNodes }
        // With zero new nodes, or more than one (as in a full resync), no last move is derived and
        // the previous lastMove is kept.
        val last = if (prev.connected) placedNode.singleOrNull()?.let(OthelloLogic::parseNode) else null
        val placedBy = last?.let { o -> state.pieces.find { OthelloLogic.parseNode(it.nodeId) == o }?.ownerId }
        // The player who just placed is to move again → the other player had to pass.
        val passedId = placedBy?.takeIf { !finished && state.turn.currentPlayerId == it }
            ?.let { me -> playerIds.first { it != me } }
        // The counter grows on every detected pass, so passId changes even when the same player
        // passes twice in a row.
        if (passedId != null) passCounter++
        val myTurn = !finished && state.turn.currentPlayerId == selfId
        _ui.update {
            it.copy(
                gameState = state,
                hints = if (myTurn) OthelloLogic.legalMoves(OthelloLogic.grid(state), selfId).keys
                else emptySet(),
                lastMove = last ?: it.lastMove,
                passedPlayerId = passedId,
                passId = passCounter,
                finished = finished,
                connected = true,
                connectionFailed = false,
            )
        }
        restartTurnTimer()
    }

    /**
     * Restart the local countdown for the turn that is now live. It only drives
     * the progress shown in the UI and does nothing when it runs out.
     */
    private fun restartTurnTimer() {
        timerJob?.cancel()
        _ui.update { it.copy(turnTimerProgress = 0f) }
        // Reads finished after handle has stored it, so no countdown runs once the game is over.
        if (_ui.value.finished) return
        timerJob = screenModelScope.launch {
            // 15000 / 100 gives 150 ticks, so progress climbs from 1/150 to 1.0 over 15 s.
            val ticks = (TURN_TIMER_MS / TICK_MS).toInt()
            repeat(ticks) { i ->
                delay(TICK_MS)
                _ui.update { it.copy(turnTimerProgress = (i + 1).toFloat() / ticks) }
            }
        }
    }

    private companion object {
        const val TICK_MS = 100L
        const val TURN_TIMER_MS = 15_000L
        const val WAIT_MS = 2500L
        const val ATTEMPTS = 4
    }
}
