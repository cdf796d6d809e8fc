/*
 * Drives an online Exploding Kittens table in which the server is the source of truth. Server
 * messages collected in init flow through handle: snapshots replace the game state and restart the
 * turn timer, and event batches become log lines, sounds and card flights. A retry loop re-joins
 * the room until the first snapshot marks the state connected. Player actions become ChooseOption
 * commands that are sent only while connected and not finished.
 */
package ir.braranix.app.features.game.presentation.screen.explodingkittens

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
 * The **online** Exploding Kittens controller. It renders server snapshots and events, plays the
 * game's SFX and card flights, and sends the player's one-tap choices as [Command.ChooseOption]
 * over the realtime game socket.
 */
class OnlineExplodingKittensGameViewModel(
    private val roomId: String,
    override val selfId: String,
    players: List<RoomPlayerDto>,
    private val realtime: RealtimeClient,
) : ExplodingKittensGameController() {

    private val seated = players.sortedBy { it.seat }
    /**
     * Keeps up to five distinct seat-ordered ids, adds selfId if it is missing and pads with
     * placeholder ids to at least two; a room holding only self gives [selfId, "opponent-1"].
     */
    override val playerIds: List<String> = seated.map { it.userId }.distinct().take(5).let {
        val ids = it.toMutableList()
        if (selfId !in ids) ids.add(selfId)
        while (ids.size < 2) ids.add("opponent-${ids.size}")
        ids
    }
    private val byId = seated.associateBy { it.userId }
    override fun nameOf(id: String): String = byId[id]?.displayName ?: "بازیکن"
    /**
     * Falls back to the id itself when the player is not in the room list.
     */
    override fun avatarOf(id: String): String = byId[id]?.avatarUrl ?: id

    override val isOnline: Boolean = true

    /**
     * Built from a local setup with a fixed seed so the screen has a state before any snapshot;
     * connected stays false until then, so send drops commands.
     */
    private val _ui = MutableStateFlow(
        EkUiState(
            gameState = ruleSet.setup(
                playerIds,
                1,
                JsonObject(emptyMap()),
                SeededRng(0L),
            ),
            connected = false,
        ),
    )
    override val uiState: StateFlow<EkUiState> = _ui

    private var lastSeq = -1L
    private var timerJob: Job? = null

    init {
        screenModelScope.launch { realtime.gameMessages(roomId).collect { handle(it) } }
        // Re-join the room until the first snapshot arrives; flag reconnecting if every attempt fails.
        screenModelScope.launch {
            // Four joins 2.5 s apart, which is about 10 s before connectionFailed is set.
            repeat(ATTEMPTS) {
                if (_ui.value.connected) return@launch
                realtime.joinRoom(roomId); delay(WAIT_MS)
            }
            if (!_ui.value.connected) _ui.update { it.copy(connectionFailed = true) }
        }
    }

    override fun play(spec: String) = send(Command.ChooseOption("play", spec))
    override fun draw() = send(Command.ChooseOption("draw", "draw"))
    override fun reinsert(index: Int) = send(Command.ChooseOption("reinsert", index.toString()))
    override fun nope() = send(Command.ChooseOption("nope", "nope"))
    override fun give(index: Int) = send(Command.ChooseOption("give", index.toString()))
    override fun pass() = send(Command.ChooseOption("pass", "pass"))

    private fun send(command: Command) {
        val s = _ui.value
        // Commands are dropped silently rather than queued.
        if (!s.connected || s.finished) return
        screenModelScope.launch { realtime.sendGameCommand(roomId, command) }
    }

    override suspend fun leave() {
        realtime.leaveRoom(roomId)
    }

    private fun handle(message: GameServerMessage) {
        when (message) {
            is GameServerMessage.Snapshot -> {
                // Sets lastSeq one below the snapshot's seq, so events from that seq on still pass
                // the filter; snapshot seq 10 gives lastSeq 9, and an event with seq 10 is kept.
                // maxOf keeps lastSeq from moving backwards.
                lastSeq = maxOf(lastSeq, message.seq - 1)
                val state = message.state
                val finished = ruleSet.isFinished(state)
                _ui.update { it.copy(gameState = state, finished = finished, connected = true, connectionFailed = false) }
                restartTurnTimer()
            }
            is GameServerMessage.Events -> {
                // Drops events already seen, so a repeated batch adds nothing.
                val fresh = message.events.filter { it.seq > lastSeq }
                if (fresh.isEmpty()) return
                lastSeq = fresh.maxOf { it.seq }
                val lines = fresh.mapNotNull { ekDescribe(it.event, selfId) { id -> nameOf(id) } }
                val sounds = fresh.flatMap { ekSoundsFor(it.event) }
                val flights = fresh.flatMap { ekFlightsFor(it.event) }
                // The ids change only when their list is non-empty, which lets the UI tell a new
                // batch from an unchanged one.
                _ui.update {
                    it.copy(
                        log = (it.log + lines).takeLast(LOG_KEPT),
                        logId = if (lines.isNotEmpty()) it.logId + 1 else it.logId,
                        sounds = sounds, soundId = if (sounds.isNotEmpty()) it.soundId + 1 else it.soundId,
                        flights = flights, flightId = if (flights.isNotEmpty()) it.flightId + 1 else it.flightId,
                    )
                }
            }
        }
    }

    private fun restartTurnTimer() {
        // Cancels the previous countdown so that only one job writes progress.
        timerJob?.cancel()
        // Progress is reset to zero even when the game is finished; no new countdown starts then.
        _ui.update { it.copy(turnTimerProgress = 0f) }
        if (_ui.value.finished) return
        timerJob = screenModelScope.launch {
            // 15000 / 100 gives 150 steps, so progress rises by 1/150 each tick and reaches 1f
            // after 15 s.
            val steps = (TURN_TIMER_MS / TICK_MS).toInt()
            for (i in 0 until steps) {
                delay(TICK_MS)
                _ui.update { it.copy(turnTimerProgress = (i + 1).toFloat() / steps) }
            }
        }
    }

    private companion object {
        const val TURN_TIMER_MS = 15_000L
        const val TICK_MS = 100L
        const val LOG_KEPT = 6
        const val ATTEMPTS = 4
        const val WAIT_MS = 2_500L
    }
}
