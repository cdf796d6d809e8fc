package ir.braranix.app.features.game.presentation.screen.explodingkittens

import cafe.adriel.voyager.core.model.screenModelScope
import ir.braranix.app.shared.engine.games.explodingkittens.ExplodingKittensBotStrategy
import ir.braranix.app.shared.engine.rng.SeededRng
import ir.braranix.app.shared.engine.ruleset.Command
import ir.braranix.app.shared.engine.ruleset.StepResult
import ir.braranix.app.shared.engine.state.GameState
import kotlin.random.Random
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonObject

/**
 * Offline controller — human + 3 bots, with display helpers and the 15-second turn timer.
 */
class OfflineExplodingKittensGameViewModel() : ExplodingKittensGameController() {

    override val isOnline = false
    override val selfId = "offline-you"
    private val bots = listOf("bot-1", "bot-2", "bot-3")
    override val playerIds = listOf(selfId) + bots
    /**
     * True while a human action and the bot replies run, so extra taps are dropped.
     */
    private var busy = false
    private var timerJob: Job? = null

    private val rng = SeededRng(Random.nextLong())

    // Authoritative state.
    private var full: GameState =
        ruleSet.setup(
            playerIds,
            1,
            JsonObject(emptyMap()),
            rng,
        )

    private val _ui = MutableStateFlow(EkUiState(full))

    /** UI state exposed to the screen. */
    override val uiState: StateFlow<EkUiState> = _ui

    init {
        startTurnTimer()
    }

    override fun nameOf(id: String): String =
        when (id) {
            selfId -> "تو"
            "bot-1" -> "آرش"
            "bot-2" -> "سارا"
            else -> "نیما"
        }

    /**
     * The human shows avatar "1"; each bot shows its own id.
     */
    override fun avatarOf(id: String): String = if (id == selfId) "1" else id

    // ─── human actions ───────────────────────────────────────────────────────────────────────────

    override fun play(spec: String) = human(Command.ChooseOption("play", spec))

    override fun draw() = human(Command.ChooseOption("draw", "draw"))

    override fun reinsert(index: Int) = human(Command.ChooseOption("reinsert", index.toString()))

    override fun nope() = human(Command.ChooseOption("nope", "nope"))

    override fun give(index: Int) = human(Command.ChooseOption("give", index.toString()))

    override fun pass() = human(Command.ChooseOption("pass", "pass"))

    /** Whether the human currently has a legal move — the one a timeout must auto-resolve. */
    private fun humanMustAct(): Boolean = !ruleSet.isFinished(full) && ruleSet.legalCommands(full, selfId).isNotEmpty()

    // ─── engine driver ───────────────────────────────────────────────────────────────────────────

    /**
     * Submit the human's command, then let the bots move until it is the human's turn again — one atomic user action.
     * Ignores the tap while busy, after the game has ended, or if it isn't a currently-legal move.
     */
    private fun human(command: Command) {
        if (busy || ruleSet.isFinished(full)) return
        if (ruleSet.legalCommands(full, selfId).none { it.command == command }) return
        // Stop the countdown before work starts so it cannot fire a second move for this turn.
        timerJob?.cancel()
        busy = true
        screenModelScope.launch {
            try {
                if (apply(selfId, command)) runBots()
            } finally {
                busy = false
                startTurnTimer()
            }
        }
    }

    private suspend fun runBots() {
        while (true) {
            if (ruleSet.isFinished(full)) return
            // Hands control back whenever the human has any legal command, even when another
            // player is the one acting.
            if (humanMustAct()) return
            val actor = ruleSet.idleActor(full)
            val legal = ruleSet.legalCommands(full, actor)
            // Nothing left to play; stop instead of looping forever.
            if (legal.isEmpty()) return
            delay(BOT_THINK_MS)
            // If nothing for the bot to do but its one game-owned step, auto-resolve it; else the strategy picks.
            val sole = legal.singleOrNull()?.command
            val command =
                if (sole is Command.ChooseOption && sole.choiceId == "resolve") {
                    sole
                } else {
                    ExplodingKittensBotStrategy.choose(full, actor, rng)
                }
            // A rejected bot command ends the loop rather than retrying the same state.
            if (!apply(actor, command)) return
        }
    }

    /** Apply one command. Returns false when it is rejected. */
    private fun apply(
        playerId: String,
        command: Command,
    ): Boolean {
        // Any result other than Success leaves the state and UI untouched.
        val result = ruleSet.apply(full, playerId, command, rng) as? StepResult.Success ?: return false
        full = result.newState
        val lines = result.events.mapNotNull { ekDescribe(it, selfId, ::nameOf) }
        val newSounds = result.events.flatMap { ekSoundsFor(it) }
        val flights = result.events.flatMap { ekFlightsFor(it) }
        _ui.update {
            it.copy(
                gameState = full,
                log = (it.log + lines).takeLast(LOG_KEPT),
                logId = it.logId + 1,
                finished = ruleSet.isFinished(full),
                sounds = newSounds,
                soundId = it.soundId + 1,
                flights = flights,
                flightId = it.flightId + 1,
            )
        }
        return true
    }

    // ─── turn timer ──────────────────────────────────────────────────────────────────────────────

    /** Launch the visible timer; when it runs out and the human still owes a move, auto-resolve to something legal. */
    private fun startTurnTimer() {
        timerJob?.cancel()
        // Reset even when no countdown follows, so a stale bar never lingers.
        _ui.update { it.copy(turnTimerProgress = 0f) }
        // No timer when the human has no legal move or the game is over.
        if (!humanMustAct()) return
        timerJob =
            screenModelScope.launch {
                // 15_000 / 100 = 150 ticks, so progress climbs 1/150, 2/150, … up to 1.0.
                val ticks = (TURN_TIMER_MS / TURN_TIMER_TICK_MS).toInt()
                repeat(ticks) { i ->
                    delay(TURN_TIMER_TICK_MS)
                    _ui.update { it.copy(turnTimerProgress = (i + 1).toFloat() / ticks) }
                }
                // The clock ran out with the human still owing a move — play its own prepared reply automatically.
                ruleSet.idleCommand(full, selfId, rng)?.let { human(it) }
            }
    }

    private companion object {
        const val BOT_THINK_MS = 1_100L
        const val LOG_KEPT = 6
        const val TURN_TIMER_MS = 15_000L
        const val TURN_TIMER_TICK_MS = 100L
    }
}
