package ir.braranix.app.features.game.presentation.screen.marpele

import cafe.adriel.voyager.core.model.screenModelScope
import ir.braranix.app.core.realtime.GameServerMessage
import ir.braranix.app.core.realtime.RealtimeClient
import ir.braranix.app.shared.engine.rng.SeededRng
import ir.braranix.app.shared.engine.ruleset.Command
import ir.braranix.app.shared.engine.state.GameState
import ir.braranix.app.shared.rooms.RoomPlayerDto
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonObject

/**
 * Online Mar-Pele game for a room — the **server** runs the engine; this is a thin client.
 *
 * The server holds the authoritative [GameState]; the client sends a [Command], receives the resulting
 * animation events with a server seq, and plays them back in order.
 * A snapshot rehydrates on (re)connect; events with `seq` at/under the last applied
 * seq are ignored (no double-apply).
 */
internal class OnlineMarPeleGameViewModel(
    private val roomId: String,
    override val selfId: String,
    players: List<RoomPlayerDto>,
    private val realtime: RealtimeClient,
) : MarPeleGameController() {
    private companion object {
        const val INITIAL_SNAPSHOT_WAIT_MS = 2_500L
        const val INITIAL_SNAPSHOT_ATTEMPTS = 4
        const val TURN_TIMER_MS = 15_000L
        const val TURN_TIMER_TICK_MS = 100L
        /** Max time to wait for a [GameServerMessage] after sending a [Command] — failsafe. */
        const val SENDING_TIMEOUT_MS = 4_000L
    }

    override val isOnline = true
    override val canViewProfiles = true

    // Online mode seats up to four; the local player always takes a seat and a lone player is
    // padded with a placeholder opponent.
    override val playerIds: List<String>
    private val seated = players.sortedBy { it.seat }

    init {
        val baseIds = seated.map { it.userId }.distinct().take(4).toMutableList()
        if (selfId !in baseIds) {
            // With four other seats already filled, the local player replaces the fourth;
            // otherwise they are appended.
            if (baseIds.size == 4) baseIds[3] = selfId else baseIds += selfId
        }
        // The engine setup gets at least two ids, so a lone player gets the "opponent"
        // placeholder.
        while (baseIds.size < 2) baseIds += "opponent"
        playerIds = baseIds
    }

    private val byId = seated.associateBy { it.userId }

    override fun nameOf(playerId: String) = byId[playerId]?.displayName ?: "بازیکن"
    override fun avatarOf(playerId: String) = byId[playerId]?.avatarUrl ?: playerId

    /**
     * The board counts as busy while either flag is set.
     */
    private fun syncBusy() = _uiState.update { it.copy(isBusy = animating || sending) }

    // Until the first snapshot the board stays disconnected. Snapshot events can be broadcast
    // before this ViewModel subscribes, so the room is joined again to get one.
    private val placeholder: GameState = ruleSet.setup(playerIds, 1, JsonObject(emptyMap()), SeededRng(0L))
    private val _uiState = MutableStateFlow(
        MarPeleUiState(gameState = placeholder, pieceNodes = placeholder.pieces.associate { it.id to it.nodeId }, connected = false),
    )
    override val uiState: StateFlow<MarPeleUiState> = _uiState
    private val animator = MarPeleEventAnimator(_uiState, selfId, ::nameOf)

    private var animating = false
    private var sending = false
    private var turnTimerJob: Job? = null

    /** Clears [sending] if the server never answers a [Command] — prevents a permanent lock. */
    private var sendingTimeoutJob: Job? = null

    private var lastSeq = -1L

    // Listens for server messages and asks for the initial snapshot.
    init {
        // This block must stay below _uiState and animator: properties initialize top to bottom,
        // and handle() reads both.
        screenModelScope.launch {
            realtime.gameMessages(roomId).collect { handle(it) }
        }
        screenModelScope.launch { requestInitialSnapshot() }
    }

    private suspend fun requestInitialSnapshot() {
        repeat(INITIAL_SNAPSHOT_ATTEMPTS) {
            if (_uiState.value.connected) return
            realtime.joinRoom(roomId)
            delay(INITIAL_SNAPSHOT_WAIT_MS)
        }
        // After four attempts at 2.5 s each (about 10 s) without a snapshot, the failure is shown.
        if (!_uiState.value.connected) _uiState.update { it.copy(connectionFailed = true) }
    }

    override fun roll() {
        val s = _uiState.value
        if (!s.connected || s.isBusy) return
        if (!ruleSet.isFinished(s.gameState) && s.gameState.turn.currentPlayerId == selfId) {
            sending = true
            syncBusy()
            // Cancels any earlier timeout so it cannot clear sending while this newer command is
            // still pending.
            sendingTimeoutJob?.cancel()
            sendingTimeoutJob =
                screenModelScope.launch {
                    delay(SENDING_TIMEOUT_MS)
                    sending = false
                    syncBusy()
                }
            screenModelScope.launch { realtime.sendGameCommand(roomId, Command.Roll) }
        }
    }

    override suspend fun leave() {
        realtime.leaveRoom(roomId)
    }

    private suspend fun handle(message: GameServerMessage) {
        when (message) {
            is GameServerMessage.Snapshot -> {
                lastSeq = message.seq - 1 // the matching next events will be applied
                sendingTimeoutJob?.cancel()
                sending = false
                animating = false
                _uiState.update {
                    it.copy(
                        gameState = message.state,
                        pieceNodes = message.state.pieces.associate { p -> p.id to p.nodeId },
                        isBusy = false,
                        connected = true,
                        connectionFailed = false,
                    )
                }
                restartTurnTimer()
            }
            is GameServerMessage.Events -> {
                // Live events are only trusted after a server snapshot arrives for this screen.
                if (!_uiState.value.connected) return
                // Drops replays and duplicates. Example: lastSeq 7 and a batch of seqs 6, 7, 8, 9
                // plays only 8 and 9.
                val fresh = message.events.filter { it.seq > lastSeq }
                if (fresh.isEmpty()) return
                // Uses the highest seq rather than the last one, so an out-of-order batch still
                // moves lastSeq to its maximum.
                lastSeq = fresh.maxOf { it.seq }
                animating = true
                syncBusy()
                // animate suspends, and collect handles one message at a time, so the next batch
                // waits until this playback ends.
                animator.animate(fresh.map { it.event })
                animating = false
                syncBusy()
            }
        }
    }

    private fun restartTurnTimer() {
        turnTimerJob?.cancel()
        _uiState.update { it.copy(turnTimerProgress = 0f) }
        // A finished game keeps turnProgress at 0 and starts no timer.
        if (ruleSet.isFinished(_uiState.value.gameState)) return

        // Fills turnProgress from 0 to 1 over TURN_TIMER_MS, one tick at a time.
        turnTimerJob = screenModelScope.launch {
            repeat((TURN_TIMER_MS / TURN_TIMER_TICK_MS).toInt()) { tick ->
                delay(TURN_TIMER_TICK_MS)
                // 15,000 / 100 gives 150 ticks. Progress goes 1/150 ≈ 0.0067 after the first tick
                // and reaches exactly 1.0 on the last.
                _uiState.update { it.copy(turnTimerProgress = (tick + 1) / (TURN_TIMER_MS / TURN_TIMER_TICK_MS).toFloat()) }
            }
        }
    }
}
