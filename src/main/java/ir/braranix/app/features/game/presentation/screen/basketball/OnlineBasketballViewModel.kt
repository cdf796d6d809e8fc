package ir.braranix.app.features.game.presentation.screen.basketball

import cafe.adriel.voyager.core.model.screenModelScope
import ir.braranix.app.core.realtime.GameServerMessage
import ir.braranix.app.core.realtime.RealtimeClient
import ir.braranix.app.shared.engine.games.basketball.BasketballRuleSet
import ir.braranix.app.shared.engine.games.basketball.Shot
import ir.braranix.app.shared.engine.rng.SeededRng
import ir.braranix.app.shared.engine.state.GameState
import ir.braranix.app.shared.rooms.RoomPlayerDto
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonObject

/**
 * The networked Basketball controller. You throw when it's your turn; the server's snapshot/events drive the
 * game state and the animation — we never compute the result here.
 */
class OnlineBasketballViewModel(
    private val roomId: String,
    override val selfId: String,
    players: List<RoomPlayerDto>,
    private val realtime: RealtimeClient,
) : BasketballController() {
    private val seated = players.sortedBy { it.seat }
    /**
     * Sorted by seat, de-duplicated and cut to two, with self forced in, so the list always has
     * exactly two ids. If two are seated without self, self replaces seat two: seats [a, b, c]
     * with self c gives [a, c]. An empty room gives [self, "opponent"].
     */
    override val playerIds = seated.map { it.userId }.distinct().take(2).toMutableList().also { ids ->
        if (!ids.contains(selfId)) {
            if (ids.size == 2) ids[1] = selfId else ids.add(selfId)
        }
        while (ids.size < 2) ids.add("opponent")
    }
    private val byId = seated.associateBy { it.userId }
    override val isOnline get() = true
    /**
     * Placeholder state with seed 0, shown with connected = false until the first Snapshot
     * replaces it.
     */
    private var gameState: GameState = ruleSet.setup(playerIds, 1, JsonObject(emptyMap()), SeededRng(0))
    override val ui = MutableStateFlow(project(gameState, BasketballUiState(connected = false)))

    private var lastSeq = -1L
    private var flightJob: Job? = null
    // After we throw, if the game hasn't confirmed (Snapshot/resolved Events) within [RECOVER_AFTER_MS], try reconnecting.
    private var recoverJob: Job? = null
    // Turn countdown for THIS side — visual only. When it runs out the turn isn't lost; the player just gets the
    // weak-connection warning.
    private var turnTimerJob: Job? = null

    init {
        screenModelScope.launch { realtime.gameMessages(roomId).collect { handle(it) } }
        screenModelScope.launch { requestInitialSnapshot() }
    }

    override fun nameOf(playerId: String) = byId[playerId]?.displayName ?: "بازیکن"
    override fun avatarOf(playerId: String) = byId[playerId]?.avatarUrl ?: playerId

    private suspend fun requestInitialSnapshot() {
        repeat(INITIAL_SNAPSHOT_ATTEMPTS) {
            // Stops once a Snapshot has set connected. 4 × 2 500 ms gives about 10 s before
            // connectionFailed.
            if (ui.value.connected) return
            realtime.joinRoom(roomId)
            delay(INITIAL_SNAPSHOT_WAIT_MS)
        }
        if (!ui.value.connected) ui.update { it.copy(connectionFailed = true) }
    }

    override fun shoot(shot: Shot) {
        val current = ui.value
        if (!current.connected || current.phase != BasketballPhase.Aiming || current.turn != 0) return
        if (ruleSet.isFinished(gameState)) return
        val cmd = BasketballRuleSet.encode(shot)
        // If the encoded option doesn't decode, nothing is sent or animated.
        val decoded = BasketballRuleSet.decode(cmd.optionId) ?: return
        // Sent in its own coroutine so the animation starts without waiting for the send.
        screenModelScope.launch { realtime.sendGameCommand(roomId, cmd) }
        flightJob = screenModelScope.launch {
            // Animate with the hoop we projected THIS turn so it doesn't jump. If the game doesn't answer
            // (no Snapshot/resolved Events) shortly after the throw, try reconnecting + asking for a snapshot.
            flyBall(decoded, ui.value.hoopX)
            // Only one recovery loop at a time: a new shot replaces the previous one.
            recoverJob?.cancel()
            recoverJob = screenModelScope.launch {
                delay(RECOVER_AFTER_MS)
                // The game didn't confirm the shot: warn the player and keep joining the room (which pulls a
                // fresh snapshot) until the snapshot handler cancels this job.
                ui.update { it.copy(weakConnection = true) }
                // Ends only when cancelled, by a Snapshot or by the next shot.
                while (true) {
                    realtime.joinRoom(roomId)
                    delay(RESYNC_RETRY_MS)
                }
            }
        }
    }

    /** The player chose to keep playing: clear the weak-connection warning. */
    fun dismissWeakConnection() {
        ui.update { it.copy(weakConnection = false) }
    }

    override suspend fun leave() {
        realtime.leaveRoom(roomId)
    }

    private suspend fun handle(msg: GameServerMessage) {
        when (msg) {
            is GameServerMessage.Snapshot -> {
                // Minus one so events carrying the snapshot's own seq still pass the filter below
                // and get replayed.
                lastSeq = msg.seq - 1
                // Waits for the local throw to finish so the new state doesn't overwrite the ball
                // mid-flight.
                flightJob?.join()
                recoverJob?.cancel() // the shot resolved — cancel the reconnect recovery
                gameState = msg.state
                ui.update { project(msg.state, it).copy(connected = true, connectionFailed = false) }
                // (Re)start THIS side's visual turn countdown.
                restartTurnTimer()
            }
            is GameServerMessage.Events -> {
                // Before the first Snapshot, lastSeq is still -1 and gameState is the placeholder,
                // so events are dropped.
                if (!ui.value.connected) return
                // Drops duplicate or already-seen events, so a resent batch animates nothing
                // twice.
                val fresh = msg.events.filter { it.seq > lastSeq }
                if (fresh.isEmpty()) return
                lastSeq = fresh.maxOf { it.seq }
                val payloads = fresh.map { it.event }
                flightJob?.join()

                // Replay the shots found in the new events.
                shotsIn(payloads).forEach { shot ->
                    // Your own shot already animated locally — replaying it would paint a second, fake ball.
                    if (shot.playerId != selfId) flyBall(shot.shot, shot.hoopX)
                }
            }
        }
    }

    private fun restartTurnTimer() {
        turnTimerJob?.cancel()
        // The turn progress fills over TURN_TIMER_MS in TURN_TIMER_TICK_MS steps; once it's full the
        // weak-connection warning is shown. It never throws on the player's behalf.
        ui.update { it.copy(turnProgress = null) }
        if (ruleSet.isFinished(gameState)) return
        turnTimerJob = screenModelScope.launch {
            // 15 000 / 100 = 150 steps, so progress goes 1/150 … 1.0.
            val steps = (TURN_TIMER_MS / TURN_TIMER_TICK_MS).toInt()
            for (i in 1..steps) {
                delay(TURN_TIMER_TICK_MS)
                ui.update { it.copy(turnProgress = i.toFloat() / steps) }
            }
            ui.update { it.copy(weakConnection = true) }
        }
    }

    private companion object {
        const val INITIAL_SNAPSHOT_ATTEMPTS = 4
        const val INITIAL_SNAPSHOT_WAIT_MS = 2_500L
        // After you shoot, wait this long for the server's answer before trying to reconnect.
        const val RECOVER_AFTER_MS = 4_000L
        const val RESYNC_RETRY_MS = 3_000L
        const val TURN_TIMER_MS = 15_000L
        const val TURN_TIMER_TICK_MS = 100L
    }
}
