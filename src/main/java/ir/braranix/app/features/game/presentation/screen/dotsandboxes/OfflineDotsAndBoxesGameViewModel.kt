/*
 * Runs an offline dots-and-boxes match between the local player and one bot, and publishes
 * snapshots of the private game state to the UI through a state flow. A player's draw applies
 * their move, then plays bot moves with a pause for as long as the bot holds the turn, while a
 * busy flag blocks input. A turn timer shows progress during the player's turn and, when it
 * expires, picks a move for them.
 */
package ir.braranix.app.features.game.presentation.screen.dotsandboxes

import cafe.adriel.voyager.core.model.screenModelScope
import ir.braranix.app.shared.engine.games.dotsandboxes.DotsAndBoxesBotStrategy
import ir.braranix.app.shared.engine.games.dotsandboxes.DotsAndBoxesLogic
import ir.braranix.app.shared.engine.rng.SeededRng
import ir.braranix.app.shared.engine.ruleset.Command
import ir.braranix.app.shared.engine.ruleset.StepResult
import kotlin.random.Random
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonObject

class OfflineDotsAndBoxesGameViewModel : DotsAndBoxesGameController() {

    override val selfId = "offline-you"
    val botId = "bot-1"
    override val playerIds = listOf(selfId, botId)

    private val rng = SeededRng(Random.nextLong())
    /**
     * The whole game state, replaced after each successful move.
     */
    private var full = ruleSet.setup(playerIds, 1, JsonObject(emptyMap()), rng)

    private val _ui = MutableStateFlow(snapshot())
    override val uiState: StateFlow<DotsAndBoxesUiState> = _ui

    override fun nameOf(id: String) = if (id == selfId) "تو" else "آرش"
    override fun avatarOf(id: String) = if (id == selfId) "1" else "bot-1"

    override val isOnline = false

    /**
     * Stays true while a player move and the bot moves after it run, so any draw call in that
     * time, including one from the timer, is ignored.
     */
    private var busy = false
    private var timerJob: Job? = null

    init {
        startTurnTimer()
    }

    private fun snapshot(lastEdge: String? = null) = DotsAndBoxesUiState(
        gameState = full,
        lastEdge = lastEdge,
        finished = ruleSet.isFinished(full),
    )

    override fun draw(edge: String) {
        if (busy || ruleSet.isFinished(full)) return
        if (full.turn.currentPlayerId != selfId) return
        if (edge in DotsAndBoxesLogic.drawnEdges(full)) return
        // Stops the countdown so it cannot trigger an automatic move while this one is in
        // progress.
        timerJob?.cancel()
        busy = true
        screenModelScope.launch {
            play(selfId, Command.ChooseOption("place", edge))
            // Repeats while the ruleset leaves the turn with the bot, so the bot may move several
            // times in a row.
            while (!ruleSet.isFinished(full) && full.turn.currentPlayerId == botId) {
                delay(BOT_THINK_MS)
                // A null choice ends the loop early, and busy is still cleared below.
                val botCmd = DotsAndBoxesBotStrategy.choose(full, botId) ?: break
                play(botId, botCmd)
            }
            busy = false
            startTurnTimer()
        }
    }

    private fun startTurnTimer() {
        timerJob?.cancel()
        _ui.update { it.copy(turnTimerProgress = 0f) }
        if (ruleSet.isFinished(full) || full.turn.currentPlayerId != selfId) return

        // 15000 / 100 gives 150 ticks, so progress grows by 1/150 on each tick.
        val totalTicks = (TURN_TIMER_MS / TURN_TIMER_TICK_MS).toInt()
        timerJob = screenModelScope.launch {
            for (tick in 1..totalTicks) {
                delay(TURN_TIMER_TICK_MS)
                _ui.update { it.copy(turnTimerProgress = tick.toFloat() / totalTicks) }
            }

            // Time ran out: let the bot strategy pick a move for the player.
            val cmd = DotsAndBoxesBotStrategy.choose(full, selfId) as? Command.ChooseOption
            // Goes through draw so the same guards and the bot follow-up apply.
            if (cmd != null) draw(cmd.optionId)
        }
    }

    private fun play(playerId: String, cmd: Command) {
        // A move that does not succeed leaves the state unchanged and publishes nothing.
        val r = ruleSet.apply(full, playerId, cmd, rng) as? StepResult.Success ?: return
        full = r.newState
        _ui.update {
            // The edge becomes lastEdge, and the running timer progress is copied over so the new
            // snapshot does not reset it.
            snapshot((cmd as Command.ChooseOption).optionId).copy(
                turnTimerProgress = it.turnTimerProgress,
            )
        }
    }

    companion object {
        private const val BOT_THINK_MS = 800L
        private const val TURN_TIMER_MS = 15_000L
        private const val TURN_TIMER_TICK_MS = 100L
    }
}
