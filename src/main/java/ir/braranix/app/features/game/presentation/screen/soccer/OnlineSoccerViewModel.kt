package ir.braranix.app.features.game.presentation.screen.soccer

import cafe.adriel.voyager.core.model.screenModelScope

import ir.braranix.app.core.realtime.GameServerMessage
import ir.braranix.app.core.realtime.RealtimeClient
import ir.braranix.app.shared.engine.event.GameEvent
import ir.braranix.app.shared.engine.games.soccer.SoccerCodec
import ir.braranix.app.shared.engine.rng.SeededRng
import ir.braranix.app.shared.engine.ruleset.Command
import ir.braranix.app.shared.engine.ruleset.StepResult
import ir.braranix.app.shared.engine.state.GameState
import ir.braranix.app.shared.rooms.RoomPlayerDto

import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonPrimitive

/**
 * Online Soccer. Each player sends only their own shot; the other side's
 * shots and setup arrive as [GameEvent]s and are replayed locally from the
 * same seeded state.
 *
 * A snapshot resets the authoritative state, incremental events are
 * seq-filtered, and both wait for the local replay job to finish first.
 * The shot lock is cleared when the replay finishes and whenever a
 * snapshot arrives; if none follows a shot, the room is re-joined until one
 * does. Events received while not yet connected are ignored.
 */
class OnlineSoccerViewModel(
    private val roomId: String,
    override val selfId: String,
    players: List<RoomPlayerDto>,
    private val realtime: RealtimeClient,
) : SoccerController() {

    private companion object {
        // Join attempts while waiting for the first snapshot, and the wait
        // after each; if all of them pass without a connection the screen
        // shows the disconnected state.
        const val INITIAL_SNAPSHOT_ATTEMPTS = 4
        const val INITIAL_SNAPSHOT_WAIT_MS = 2_500L
        const val RESYNC_RETRY_MS = 3_000L
        // After our shot has been replayed, wait this long before starting
        // to re-join the room every RESYNC_RETRY_MS until a snapshot arrives.
        const val RECOVER_AFTER_MS = 4_000L
        /** Aiming countdown used for online play. */
        const val ONLINE_TURN_MS = 14_000L
    }

    /** Players in seat order; also the source of names and avatars. */
    private val seated = players.sortedBy { it.seat }

    /**
     * Keep at most the first two distinct seated ids; if we are missing, we replace the second
     * seat or are appended. For example, seats [a, b] with self c give [a, c], and seats [a] with
     * self c give [a, c].
     */
    override val playerIds = seated.map { it.userId }.distinct().take(2).toMutableList().apply {
        // Make sure we are one of the two players, and pad to two.
        if (!contains(selfId)) if (size == 2) this[1] = selfId else add(selfId)
        // This placeholder id has no seated entry, so nameOf returns the default name and avatarOf
        // returns the id itself.
        if (size < 2) add("opponent")
    }

    private val byId = seated.associateBy { it.userId }
    override fun nameOf(playerId: String): String =
        byId[playerId]?.displayName ?: "بازیکن"

    /**
     * For an unknown player, the id itself is used as the avatar value.
     */
    override fun avatarOf(playerId: String): String =
        byId[playerId]?.avatarUrl ?: playerId

    override val isOnline = true

    private val rng = SeededRng(0L)
    /**
     * Both the initial state and every local replay draw from this fixed-seed rng. The state is
     * only a placeholder until the first snapshot replaces it.
     */
    private var state: GameState = ruleSet.setup(playerIds, 1, JsonObject(emptyMap()), rng)
    private var lastSeq = -1L
    private var busy = false
    private var flightJob: Job? = null
    // Liveness recovery (see RECOVER_AFTER_MS): armed once our shot has been
    // replayed, cancelled when a snapshot arrives.
    private var recoverJob: Job? = null
    private val _ui = MutableStateFlow(project(state, SoccerUiState(connected = false, turnMs = ONLINE_TURN_MS)))
    override val ui: MutableStateFlow<SoccerUiState> get() = _ui

    init {
        screenModelScope.launch {
            realtime.gameMessages(roomId).collect { handle(it) }
        }
        // The socket may still be connecting when the screen opens, so the
        // join is retried a few times before the disconnected state is shown.
        screenModelScope.launch {
            repeat(INITIAL_SNAPSHOT_ATTEMPTS) {
                // Stop joining once a snapshot has marked us connected.
                if (_ui.value.connected) return@launch
                realtime.joinRoom(roomId)
                delay(INITIAL_SNAPSHOT_WAIT_MS)
            }
            if (!_ui.value.connected) {
                _ui.update { it.copy(connectionFailed = true) }
            }
        }
    }

    override fun start(setup: SoccerSetup) {
        val s = _ui.value
        // Only while connected, still in the pending lobby and not yet ready.
        if (!(s.connected && s.pending && !s.myReady)) return
        _ui.update { it.copy(setup = setup, myReady = true) }
        // Send our team, formation and goal count as a config command; only
        // the host's goal count is used, the guest always sends 3.
        val goals = if (s.isHost) setup.goals else 3
        val cmd = Command.ChooseOption(
            "cfg", "${setup.teams[0]},${setup.formations[0]},$goals",
        )
        screenModelScope.launch { realtime.sendGameCommand(roomId, cmd) }
    }

    override fun shoot(slot: Int, dx: Float, dy: Float) {
        val s = _ui.value
        if (busy || !s.connected || s.phase != SoccerPhase.Aiming || s.turn != 0 || ruleSet.isFinished(state)) return
        val cmd = SoccerCodec.encode(slot, dx, dy)
        // Set the lock before launching anything, so a second tap while the command is being sent
        // is rejected.
        busy = true
        _ui.update { it.copy(turnStartedAt = 0L) }   // stop the turn clock while our shot resolves
        screenModelScope.launch { realtime.sendGameCommand(roomId, cmd) }
        flightJob = screenModelScope.launch {
            // The callback writes each intermediate state, so state stays current while the shot
            // animates. The same rng is shared by every replay and setup apply.
            playShot(state, selfId, cmd, rng) { state = it }
            busy = false
            markTurn()
            // Re-arm liveness for the rest of the turn. It runs outside the
            // replay job so that joining that job does not wait on this loop.
            recoverJob?.cancel()
            recoverJob = screenModelScope.launch {
                delay(RECOVER_AFTER_MS)
                // Keep re-joining until a snapshot arrives; handle() cancels
                // this job then.
                while (true) {
                    realtime.joinRoom(roomId)
                    delay(RESYNC_RETRY_MS)
                }
            }
        }
    }

    override suspend fun leave() {
        realtime.leaveRoom(roomId)
    }

    private suspend fun handle(msg: GameServerMessage) {
        when (msg) {
            is GameServerMessage.Snapshot -> {
                // Authoritative reset; also clears the shot lock. lastSeq is
                // set before waiting for the in-flight replay so events
                // arriving meanwhile are filtered against it.
                lastSeq = msg.seq - 1
                // Wait for the replay first: its state callback would otherwise overwrite the
                // snapshot state after it has been applied.
                flightJob?.join()
                recoverJob?.cancel()
                state = msg.state
                busy = false
                // This is the only place connected becomes true, which enables start(), shoot()
                // and the Events branch.
                _ui.update { project(msg.state, it).copy(connected = true, connectionFailed = false) }
                markTurn()
            }
            is GameServerMessage.Events -> {
                // Ignore incremental events until a snapshot has connected us.
                if (!_ui.value.connected) return
                // Swallow duplicates/older events after a reconnect snapshot.
                val fresh = msg.events.filter { it.seq > lastSeq }
                if (fresh.isEmpty()) return
                // Advance lastSeq before applying, so a repeat of this batch in a later message is
                // filtered out.
                lastSeq = fresh.maxOf { it.seq }
                // Let the current local replay finish before applying more.
                flightJob?.join()
                val incoming = fresh.map { it.event }
                for (event in incoming) {
                    // Only custom events carry setup or shots; all other event types are ignored.
                    val custom = event as? GameEvent.Custom ?: continue
                    // Setup (team/formation/goals) sent by a player.
                    if (custom.type == "soccer_setup") {
                        val pid = custom.payload["playerId"]?.jsonPrimitive?.content
                            ?: continue
                        val cmd = custom.payload["cmd"]?.jsonPrimitive?.content
                            ?: continue
                        val res = ruleSet.apply(
                            state, pid, Command.ChooseOption("cfg", cmd), rng,
                        )
                        // A rejected setup command is dropped, leaving state and UI unchanged.
                        if (res is StepResult.Success) {
                            state = res.newState
                            _ui.update { project(res.newState, it) }
                            markTurn()
                        }
                        continue
                    }
                    if (custom.type != "soccer_shot") continue
                    val pid = custom.payload["playerId"]?.jsonPrimitive?.content
                        ?: continue
                    // We ran our own shot locally in shoot(); skip the echo.
                    if (pid == selfId) continue
                    val slot = custom.payload["piece"]?.jsonPrimitive?.intOrNull ?: continue
                    val dx = custom.payload["dx"]?.jsonPrimitive?.intOrNull ?: continue
                    val dy = custom.payload["dy"]?.jsonPrimitive?.intOrNull ?: continue
                    // Offsets arrive as integers and are widened to Float. An event with a missing
                    // or non-integer field is skipped.
                    val cmd = SoccerCodec.encode(slot, dx.toFloat(), dy.toFloat())
                    playShot(state, pid, cmd, rng) { state = it }
                    markTurn()
                }
            }
        }
    }

    /**
     * A non-zero deadline is the moment the clock started. 0 stops it once the game is finished or
     * the phase leaves Aiming.
     */
    private fun markTurn() = _ui.update {
        it.copy(
            turnStartedAt = if (!ruleSet.isFinished(state) && it.phase == SoccerPhase.Aiming)
                soccerNowMs() else 0L,
        )
    }
}
