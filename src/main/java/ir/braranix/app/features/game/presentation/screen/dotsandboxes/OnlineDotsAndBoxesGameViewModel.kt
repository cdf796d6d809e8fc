/*
 * Runs an online Dots and Boxes match for two seats through a realtime room. It starts from a
 * locally set-up board, then keeps joining the room until a server snapshot arrives. Snapshots
 * replace the whole game state, mark the connection live and restart a local turn timer. Event
 * batches are filtered by sequence number and only update the last drawn edge. The player's moves
 * are sent as commands; the local game state changes only when a snapshot arrives.
 */
package ir.braranix.app.features.game.presentation.screen.dotsandboxes

import cafe.adriel.voyager.core.model.screenModelScope
import ir.braranix.app.core.realtime.GameServerMessage
import ir.braranix.app.core.realtime.RealtimeClient
import ir.braranix.app.shared.engine.event.GameEvent
import ir.braranix.app.shared.engine.games.dotsandboxes.DotsAndBoxesLogic
import ir.braranix.app.shared.engine.rng.SeededRng
import ir.braranix.app.shared.engine.ruleset.Command
import ir.braranix.app.shared.rooms.RoomPlayerDto
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonPrimitive

class OnlineDotsAndBoxesGameViewModel(
    private val roomId: String,
    selfId: String,
    players: List<RoomPlayerDto>,
    private val realtime: RealtimeClient,
) : DotsAndBoxesGameController() {
    private val seated = players.sortedBy { it.seat }
    // Two seats: self always takes one of them, a placeholder fills a missing opponent.
    override val playerIds = seated.map { it.userId }.distinct().take(2).toMutableList()
        .also { if (selfId !in it) if (it.size == 2) it[1] = selfId else it.add(selfId); if (it.size < 2) it.add("opponent") }
    private val byId = seated.associateBy { it.userId }
    override val selfId = selfId
    override val isOnline = true
    override fun nameOf(id: String) = byId[id]?.displayName ?: "بازیکن"
    override fun avatarOf(id: String) = byId[id]?.avatarUrl ?: id

    /**
     * Built with seed 0 so the screen has a board before the first snapshot; connected stays
     * false, which makes draw ignore input until then.
     */
    private val _ui = MutableStateFlow(
        DotsAndBoxesUiState(
            gameState = ruleSet.setup(playerIds, 1, JsonObject(emptyMap()), SeededRng(0)),
            connected = false,
        )
    )
    override val uiState: StateFlow<DotsAndBoxesUiState> = _ui
    /**
     * Starting at -1 lets any event with sequence 0 or higher count as fresh.
     */
    private var lastSeq = -1L
    private var timerJob: Job? = null

    init {
        screenModelScope.launch { realtime.gameMessages(roomId).collect { handle(it) } }
        screenModelScope.launch {
            // Joins up to 4 times, 2.5 s apart, and stops early once a snapshot has set connected;
            // if none arrives within about 10 s, connectionFailed is set.
            repeat(ATTEMPTS) {
                if (_ui.value.connected) return@launch
                realtime.joinRoom(roomId)
                delay(WAIT_MS)
            }
            if (!_ui.value.connected) {
                _ui.update { it.copy(connectionFailed = true) }
            }
        }
    }

    override fun draw(edge: String) {
        val state = _ui.value
        if (!state.connected || state.finished) return
        if (state.gameState.turn.currentPlayerId != selfId) return
        // Edges that are already drawn are not sent.
        if (edge in DotsAndBoxesLogic.drawnEdges(state.gameState)) return
        screenModelScope.launch {
            realtime.sendGameCommand(roomId, Command.ChooseOption("place", edge))
        }
    }

    override suspend fun leave() {
        realtime.leaveRoom(roomId)
    }

    private fun handle(message: GameServerMessage) {
        when (message) {
            is GameServerMessage.Snapshot -> {
                // Set one below the snapshot's sequence so an event carrying that same number
                // still passes the freshness filter: snapshot 10 gives lastSeq 9, so event 10 is
                // kept.
                lastSeq = message.seq - 1
                _ui.update {
                    it.copy(
                        gameState = message.state,
                        finished = ruleSet.isFinished(message.state),
                        connected = true,
                        connectionFailed = false,
                    )
                }
                // Only snapshots restart the timer; event batches leave it running.
                restartTurnTimer()
            }
            is GameServerMessage.Events -> {
                // With lastSeq 5 and events 4, 6 and 7, only 6 and 7 are kept, and lastSeq becomes
                // 7.
                val fresh = message.events.filter { it.seq > lastSeq }
                if (fresh.isEmpty()) return
                lastSeq = fresh.maxOf { it.seq }
                // When a batch holds several "dots_move" events, only the edge of the last one is
                // stored.
                val edge = fresh.map { it.event }
                    .filterIsInstance<GameEvent.Custom>()
                    .lastOrNull { it.type == "dots_move" }
                    ?.payload?.get("edge")?.jsonPrimitive?.content
                if (edge != null) _ui.update { it.copy(lastEdge = edge) }
            }
        }
    }

    /**
     * Each call cancels the running timer and resets progress to 0. Unless the game is finished,
     * it then steps through 150 ticks of 100 ms, so progress climbs from 1/150 to 1 over 15 s.
     */
    private fun restartTurnTimer() {
        timerJob?.cancel()
        _ui.update { it.copy(turnTimerProgress = 0f) }
        if (_ui.value.finished) return
        timerJob = screenModelScope.launch {
            val steps = (TURN_TIMER_MS / TICK_MS).toInt()
            repeat(steps) { i ->
                delay(TICK_MS)
                _ui.update { it.copy(turnTimerProgress = (i + 1).toFloat() / steps) }
            }
        }
    }

    private companion object {
        const val ATTEMPTS = 4
        const val WAIT_MS = 2500L
        const val TICK_MS = 100L
        const val TURN_TIMER_MS = 15_000L
    }
}
