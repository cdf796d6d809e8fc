/*
 * Runs an offline soccer match in which the human plays seat 0 against a bot in seat 1, keeping
 * one authoritative GameState and projecting it into the observable UI state after each change. A
 * human shot, or the forfeit at the end of a ten-second timer, is applied through the rule set,
 * and then the bot loop takes over. The bot plays until the turn returns to the human or the game
 * ends. After that the timer is armed again.
 */
package ir.braranix.app.features.game.presentation.screen.soccer

import cafe.adriel.voyager.core.model.screenModelScope
import ir.braranix.app.shared.engine.games.soccer.SoccerAi
import ir.braranix.app.shared.engine.games.soccer.SoccerCodec
import ir.braranix.app.shared.engine.games.soccer.SoccerFormations
import ir.braranix.app.shared.engine.games.soccer.SoccerRuleSet
import ir.braranix.app.shared.engine.rng.SeededRng
import ir.braranix.app.shared.engine.ruleset.Command
import ir.braranix.app.shared.engine.ruleset.StepResult
import ir.braranix.app.shared.engine.state.GameState
import kotlin.random.Random
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * Offline soccer versus a bot — a single [GameState] driven by [SoccerRuleSet],
 * with [SoccerAi] playing seat 1. The bot's consecutive turns are handled by
 * [runBot]'s loop.
 *
 * On the human's turn a turn timer is armed ([armTimer]); on expiry it plays
 * [Command.EndTurn], forfeiting the shot.
 */
class OfflineSoccerViewModel(
    private val random: Random = Random.Default,
    private val botAccuracy: Int = 780,
) : SoccerController() {

    override val selfId = SELF_ID
    override val playerIds = listOf(SELF_ID, BOT_ID)
    override fun nameOf(playerId: String) = if (playerId == SELF_ID) "تو" else "آرش"
    override fun avatarOf(playerId: String) = if (playerId == SELF_ID) "1" else "bot-1"

    override val ui = MutableStateFlow(SoccerUiState())
    /**
     * Seeded once from the injected random, then shared by setup, human shots, timeout forfeits
     * and every bot decision, so a fixed Random yields one reproducible stream.
     */
    private val rng = SeededRng(random.nextLong())
    /**
     * Null until start runs; start returns early when it is set, so only the first call sets up a
     * match.
     */
    private var full: GameState? = null
    /**
     * Set while a human shot or a timeout is being resolved, so the two paths can't apply commands
     * at the same time.
     */
    private var busy = false
    private var timerJob: Job? = null

    override fun start(setup: SoccerSetup) {
        if (full != null) return
        // The bot's team is picked at random from every team except the human's.
        val teamP1 = (SoccerTeams.all.map { it.id }.filter { it != setup.teams[0] }).random(random)
        val formP1 = SoccerFormations.ALL.random(random).id
        val config = buildJsonObject {
            put("ready", true)
            put("goals", setup.goals)
            put("f0", setup.formations[0]); put("f1", formP1)
            put("t0", setup.teams[0]); put("t1", teamP1)
        }
        full = ruleSet.setup(playerIds, 1, config, rng)
        // Team ids are stored in seat order, human first.
        ui.update { project(full!!, it.copy(setup = setup, teams = listOf(setup.teams[0], teamP1))) }
        armTimer()
    }

    override fun shoot(slot: Int, dx: Float, dy: Float) {
        val cur = full ?: return
        if (busy || ruleSet.isFinished(cur) || cur.turn.currentPlayerId != SELF_ID ||
            ui.value.phase != SoccerPhase.Aiming
        ) return
        busy = true
        // The pending timer is cancelled before the shot runs, so expiry can't forfeit a turn that
        // is already being played; a zero turnStartedAt clears the countdown.
        timerJob?.cancel()
        ui.update { it.copy(turnStartedAt = 0L) }
        screenModelScope.launch {
            // The bot only moves if the human's shot produced a new state.
            if (play(SELF_ID, SoccerCodec.encode(slot, dx, dy))) runBot()
            busy = false
            armTimer()
        }
    }

    /** Arms the turn timer for the human's aim window. A timeout plays an
        [Command.EndTurn] (forfeit) and then hands the bot its turn like any
        other self-shot. */
    private fun armTimer() {
        // Cancelling first keeps at most one timer pending.
        timerJob?.cancel()
        val cur = full ?: return
        if (ruleSet.isFinished(cur) || cur.turn.currentPlayerId != SELF_ID) return
        ui.update { it.copy(turnStartedAt = soccerNowMs()) }
        timerJob = screenModelScope.launch {
            delay(10_000L)
            val live = full ?: return@launch
            // Checked again after the delay, because the state or turn may have changed while
            // waiting.
            if (busy || ruleSet.isFinished(live) || live.turn.currentPlayerId != SELF_ID) return@launch
            busy = true
            ui.update { it.copy(turnStartedAt = 0L) }
            // If EndTurn is not a Success, the state stays the same and the timer is re-armed, so
            // the forfeit is tried again ten seconds later.
            val result = ruleSet.apply(live, SELF_ID, Command.EndTurn, rng) as? StepResult.Success
            if (result != null) {
                full = result.newState
                ui.update { project(result.newState, it) }
                runBot()
            }
            busy = false
            armTimer()
        }
    }

    // ── bot ─────────────────────────────────────────────────────────────

    private suspend fun runBot() {
        // Loops so the bot can take consecutive turns, and stops when the game ends, the turn
        // passes to the human, or a move yields no state.
        while (true) {
            val cur = full ?: return
            if (ruleSet.isFinished(cur) || cur.turn.currentPlayerId != BOT_ID) return
            delay(BOT_THINK_MS)
            val (me, opp) = SoccerRuleSet.positionsOf(cur)
            val counterAttack = SoccerRuleSet.ksOf(cur) > 0
            // The AI choice runs on Dispatchers.Default, off the UI thread, after a BOT_THINK_MS
            // pause.
            val command: Command = withContext(Dispatchers.Default) {
                SoccerAi.choose(me, opp, 1, botAccuracy, rng, counterAttack)
            }
            if (!play(BOT_ID, command)) return // no new state — stop
        }
    }

    /** Applies [command] via [playShot]. Returns true when a new state was
        produced. */
    private suspend fun play(playerId: String, command: Command): Boolean {
        // The setter passed in lets playShot store the new state, and a non-null return means it
        // produced one.
        return playShot(full ?: return false, playerId, command, rng) { full = it } != null
    }

    private companion object {
        const val SELF_ID = "offline-you"
        const val BOT_ID = "offline-bot"
        const val BOT_THINK_MS = 1100L
        const val NOTICE_PAUSE_MS = 1700L
        const val GOAL_CELEBRATION_MS = 3000L
    }
}
