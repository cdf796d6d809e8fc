/*
 * Mirrors a Mench game that the realtime server runs: it collects the room's game messages,
 * replaces the whole state on each snapshot and animates event batches whose sequence numbers are
 * newer than any seen so far. Commands go out only when connected, not busy, unfinished and on the
 * local player's turn. A pending send keeps the board busy until a snapshot arrives or a timeout
 * clears it. On start it rejoins the room until the first snapshot marks it connected, or else
 * reports a connection failure.
 */
package ir.braranix.app.features.game.presentation.screen.mench

import cafe.adriel.voyager.core.model.screenModelScope

import ir.braranix.app.core.realtime.GameServerMessage
import ir.braranix.app.core.realtime.RealtimeClient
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

/**
 * Online Mench game driven by the realtime server: applies `GameState` snapshots
 * and animates sequenced events newer than the last one seen.
 */
internal class OnlineMenchGameViewModel(
    arms: Int,
    private val roomId: String,
    override val selfId: String,
    players: List<RoomPlayerDto>,
    private val realtime: RealtimeClient,
) : MenchGameController(arms) {

    private val seated = players.sortedBy { it.seat }

    /**
     * Distinct user ids in seat order, capped at arms; if selfId is absent it replaces the last
     * slot when full, otherwise it is appended, then a second id is added if only one remains.
     * Example: arms 2, seats [a, b], self c gives [a, c].
     */
    override val playerIds: List<String> =
        seated
            .map { it.userId }
            .distinct()
            .take(arms)
            .toMutableList()
            .apply {
                if (!contains(selfId)) {
                    if (size == arms) set(arms - 1, selfId) else add(selfId)
                }
                if (size < 2) add("opponent")
            }

    private val byId = seated.associateBy { it.userId }

    override fun nameOf(playerId: String): String =
        byId[playerId]?.displayName ?: "بازیکن"

    override fun avatarOf(playerId: String): String =
        byId[playerId]?.avatarUrl ?: playerId

    override val isOnline = true
    override val canViewProfiles: Boolean = true

    /**
     * Seeded with 0 and shown only until the first snapshot; connected false blocks commands
     * meanwhile.
     */
    private val placeholder =
        ruleSet.setup(playerIds, 1, JsonObject(emptyMap()), SeededRng(0L))

    private val _uiState = MutableStateFlow(
        MenchUiState(
            gameState = placeholder,
            pieceNodes = placeholder.pieces.associate { it.id to it.nodeId },
            connected = false,
        )
    )
    override val uiState: StateFlow<MenchUiState> = _uiState

    override fun roll() = send(Command.Roll)
    override fun selectPiece(pieceId: String) = send(Command.SelectPiece(pieceId))

    private fun send(command: Command) {
        val current = _uiState.value
        // Silently drops the command when any guard fails, so repeated taps during a pending send
        // or animation do nothing.
        if (!current.connected || current.isBusy || ruleSet.isFinished(current.gameState)) return
        if (current.gameState.turn.currentPlayerId != selfId) return
        // Setting sending before launching the request keeps isBusy true, so a second command
        // cannot slip out before the server answers.
        sending = true
        syncBusy()
        sendingTimeoutJob?.cancel()
        // If no snapshot arrives within four seconds, this clears sending so input unlocks; a
        // snapshot cancels it first.
        sendingTimeoutJob = screenModelScope.launch {
            delay(SENDING_TIMEOUT_MS)
            sending = false
            syncBusy()
        }
        screenModelScope.launch { realtime.sendGameCommand(roomId, command) }
    }

    override suspend fun leave() {
        realtime.leaveRoom(roomId)
    }

    private val animator = MenchEventAnimator(_uiState, selfId, ::nameOf)
    /**
     * Starts at -1 so that, before any snapshot, events from sequence 0 upward would count as
     * fresh.
     */
    private var lastSeq = -1L
    private var animating = false
    private var sending = false

    private var turnTimerJob: Job? = null
    private var sendingTimeoutJob: Job? = null

    init {
        screenModelScope.launch {
            realtime.gameMessages(roomId).collect { handle(it) }
        }
        screenModelScope.launch {
            requestInitialSnapshot()
        }
    }

    // The board is busy while events animate or a command awaits the server.
    private fun syncBusy() {
        _uiState.update { it.copy(isBusy = animating || sending) }
    }

    /**
     * Resets the turn progress and, unless the game is over, fills it again
     * tick by tick over the turn duration.
     */
    private fun restartTurnTimer() {
        turnTimerJob?.cancel()
        _uiState.update { it.copy(turnTimerProgress = 0f) }
        if (ruleSet.isFinished(_uiState.value.gameState)) return
        turnTimerJob = screenModelScope.launch {
            // 15000 / 100 gives 150 ticks; after tick k the progress is k / 150, reaching 1 after
            // about fifteen seconds.
            val steps = (TURN_TIMER_MS / TURN_TIMER_TICK_MS).toInt()
            repeat(steps) { step ->
                delay(TURN_TIMER_TICK_MS)
                _uiState.update { it.copy(turnTimerProgress = (step + 1).toFloat() / steps) }
            }
        }
    }

    // Rejoins the room until a snapshot arrives, giving up after a fixed number of attempts.
    private suspend fun requestInitialSnapshot() {
        // Four attempts waiting 2.5 seconds each allow about ten seconds before connectionFailed
        // is set.
        repeat(INITIAL_SNAPSHOT_ATTEMPTS) {
            if (_uiState.value.connected) return
            realtime.joinRoom(roomId)
            delay(INITIAL_SNAPSHOT_WAIT_MS)
        }
        if (!_uiState.value.connected) {
            _uiState.update { it.copy(connectionFailed = true) }
        }
    }

    private suspend fun handle(message: GameServerMessage) {
        when (message) {
            is GameServerMessage.Snapshot -> {
                // Keeps events numbered at or above the snapshot's seq as fresh, while older ones
                // are dropped.
                lastSeq = message.seq - 1
                sendingTimeoutJob?.cancel()
                sending = false
                // A snapshot supersedes any pending send or animation, so both flags reset and the
                // board unlocks.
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
                // Events that arrive before the first snapshot are ignored, since there is no base
                // state to animate from.
                if (!_uiState.value.connected) return
                val fresh = message.events.filter { it.seq > lastSeq }
                if (fresh.isEmpty()) return
                // Example: lastSeq 4 and events 3, 5, 6 animate only 5 and 6 and move lastSeq to
                // 6.
                lastSeq = fresh.maxOf { it.seq }
                animating = true
                syncBusy()
                // Suspends until the animation finishes, keeping isBusy true for its whole length.
                animator.animate(fresh.map { it.event })
                animating = false
                syncBusy()
            }
        }
    }

    private companion object {
        const val TURN_TIMER_MS = 15_000L
        const val TURN_TIMER_TICK_MS = 100L
        const val SENDING_TIMEOUT_MS = 4_000L
        const val INITIAL_SNAPSHOT_ATTEMPTS = 4
        const val INITIAL_SNAPSHOT_WAIT_MS = 2_500L
    }
}
