package ir.braranix.app.features.game.presentation.screen.bowling

import cafe.adriel.voyager.core.model.screenModelScope

import ir.braranix.app.core.realtime.GameServerMessage
import ir.braranix.app.core.realtime.RealtimeClient
import ir.braranix.app.shared.engine.games.bowling.BowlingRuleSet
import ir.braranix.app.shared.engine.games.bowling.Roll
import ir.braranix.app.shared.engine.rng.SeededRng
import ir.braranix.app.shared.rooms.RoomPlayerDto

import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.serialization.json.JsonObject

/**
 * [BowlingController] for a server-backed game session.
 *
 * - [roll] sends the command to the server and plays your own roll locally right away.
 * - On `Snapshot`: waits for any in-flight animation, projects the authoritative state,
 *   cancels the recovery watchdog and marks the session connected.
 * - On `Events`: ignores already-seen sequence numbers and animates opponents' rolls.
 * - Turn timer: a progress bar over [TURN_TIMER_MS]; when it runs out the timed-out flag is set.
 * - Watchdog: [RECOVER_AFTER_MS] after your roll without a snapshot, the timed-out flag is set
 *   and the room is re-joined every [RESYNC_RETRY_MS].
 * - Until the first snapshot arrives the room is re-joined up to [INITIAL_SNAPSHOT_ATTEMPTS] times.
 */
class OnlineBowlingViewModel(
    roomId: String,
    override val selfId: String,
    players: List<RoomPlayerDto>,
    private val realtime: RealtimeClient,
) : BowlingController() {
    private val roomId: String = roomId
    private var flightJob: Job? = null
    private var recoverJob: Job? = null
    private var turnTimerJob: Job? = null

    private val seated = players.sortedBy { it.seat }
    override val playerIds: List<String> = run {
        // Take the first two seats but guarantee we're one of them.
        val ids = seated
            .map { it.userId }
            .distinct()
            .take(2)
            .toMutableList()
        if (selfId !in ids) {
            // With two other users seated, you replace the second seat, e.g. [a, b] with self c
            // gives [a, c].
            if (ids.size == 2) ids[1] = selfId else ids.add(selfId)
        }
        // Always keep two players, filling the missing one with a placeholder.
        if (ids.size < 2) ids.add("opponent")
        ids
    }
    private val byId = seated.associateBy { it.userId }
    override fun nameOf(playerId: String): String = byId[playerId]?.displayName ?: "بازیکن"
    override fun avatarOf(playerId: String): String = byId[playerId]?.avatarUrl ?: playerId

    override val isOnline: Boolean = true

    /**
     * Local state exists only so the UI has something to show; the first snapshot replaces it.
     */
    private var gameState = ruleSet.setup(playerIds, 1, JsonObject(emptyMap()), SeededRng(0L))
    override val ui = MutableStateFlow(project(gameState, BowlingUiState(connected = false)))
    private var lastSeq = -1L

    init {
        screenModelScope.launch {
            realtime.gameMessages(roomId).collect { handle(it) }
        }

        // Keep joining the room until the first snapshot arrives.
        screenModelScope.launch {
            requestInitialSnapshot()
        }
    }

    /**
     * Joins the room up to [INITIAL_SNAPSHOT_ATTEMPTS] times, waiting [INITIAL_SNAPSHOT_WAIT_MS]
     * after each attempt, until a snapshot marks the session connected. If none arrives,
     * the connection failure is flagged in the UI state.
     */
    private suspend fun requestInitialSnapshot() {
        var attempts = 0
        // This stops early once a snapshot connects. In the worst case it makes 4 attempts × 2500
        // ms, so failure is flagged after 10 s.
        while (attempts < INITIAL_SNAPSHOT_ATTEMPTS && !ui.value.connected) {
            realtime.joinRoom(roomId)
            delay(INITIAL_SNAPSHOT_WAIT_MS)
            attempts++
        }
        if (!ui.value.connected) ui.update { it.copy(connectionFailed = true) }
    }

    override fun roll(roll: Roll) {
        val s = ui.value
        if (!s.connected || s.phase != BowlingPhase.Aiming || s.turn != 0 || ruleSet.isFinished(gameState)) return
        // Encode and decode so the local roll matches the server command exactly.
        val option = BowlingRuleSet.encode(roll)
        val decodedRoll = BowlingRuleSet.decode(option.optionId) ?: return
        val standing = ruleSet.standingOf(gameState, selfId)

        // Send to the server in parallel with the local animation.
        screenModelScope.launch {
            realtime.sendGameCommand(roomId, option)
        }

        // Play own roll locally right away.
        flightJob = screenModelScope.launch {
            rollBall(RollInfo(selfId, decodedRoll, standing, 0, ""))

            // After the animation finishes, start the recovery watchdog.
            recoverJob?.cancel()
            recoverJob = screenModelScope.launch {
                delay(RECOVER_AFTER_MS)
                ui.update { it.copy(weakConnection = true) }
                // Keeps re-joining until a snapshot cancels this job or the screen scope ends;
                // dismissing the banner does not stop it.
                while (true) {
                    realtime.joinRoom(roomId)
                    delay(RESYNC_RETRY_MS)
                }
            }
        }
    }

    fun dismissWeakConnection() {
        ui.update { it.copy(weakConnection = false) }
    }

    override suspend fun leave() {
        realtime.leaveRoom(roomId)
    }

    internal suspend fun handle(message: GameServerMessage) {
        when (message) {
            is GameServerMessage.Snapshot -> {
                // Events numbered from the snapshot's seq upward still count as fresh; anything
                // lower is dropped by the Events filter.
                lastSeq = message.seq - 1

                // Wait for your own roll's animation first: that flight job starts the watchdog
                // when it ends, so cancelling before the join could miss a watchdog started just
                // after.
                flightJob?.join()
                // A snapshot ends the recovery watchdog.
                recoverJob?.cancel()

                gameState = message.state
                // Start the visual turn countdown as soon as the authoritative snapshot lands.
                ui.update { project(message.state, it).copy(connected = true, connectionFailed = false) }
                restartTurnTimer()
            }

            is GameServerMessage.Events -> {
                // Events before the first snapshot are ignored because the snapshot carries the
                // full state.
                if (!ui.value.connected) return
                val fresh = message.events.filter { it.seq > lastSeq }
                if (fresh.isEmpty()) return
                // Take the highest seq in the batch so the order of events inside it does not
                // matter.
                lastSeq = fresh.maxOf { it.seq }
                val all = fresh.map { it.event }

                flightJob?.join()
                rollsIn(all).forEach { info ->
                    if (info.playerId != selfId) {
                        rollBall(info)
                    }
                }
            }
        }
    }

    private fun restartTurnTimer() {
        turnTimerJob?.cancel()
        ui.update { it.copy(turnProgress = null) }
        // A finished game shows no countdown, so progress stays null.
        if (ruleSet.isFinished(gameState)) return

        turnTimerJob = screenModelScope.launch {
            // 15000 / 100 = 150 ticks, so progress moves through 1/150, 2/150 … 1.0.
            val steps = ((TURN_TIMER_MS / TURN_TIMER_TICK_MS).toInt())
            for (i in 1..steps) {
                delay(TURN_TIMER_TICK_MS)
                ui.update {
                    it.copy(turnProgress = i.toFloat() / steps.toFloat())
                }
            }
            ui.update { it.copy(weakConnection = true) }
        }
    }

    private companion object {
        const val INITIAL_SNAPSHOT_ATTEMPTS = 4
        const val INITIAL_SNAPSHOT_WAIT_MS = 2500L
        const val RECOVER_AFTER_MS = 4000L
        const val RESYNC_RETRY_MS = 3000L
        const val TURN_TIMER_MS = 15000L
        const val TURN_TIMER_TICK_MS = 100L
    }
}
