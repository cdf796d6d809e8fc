/*
 * Runs a local game loop: the player's command goes through the rule set, and if it is accepted
 * the bots take turns until control returns to the player or the game ends. The private `full`
 * state holds the authoritative game, and `_uiState` mirrors it for the screen. Each accepted step
 * first awaits the animator over the step's events, then commits the new state and publishes it
 * together with a piece-id to node-id map. The `isBusy` flag keeps a new submission from starting
 * while a player or bot sequence is still running.
 */
package ir.braranix.app.features.game.presentation.screen.mench

import cafe.adriel.voyager.core.model.screenModelScope
import ir.braranix.app.shared.engine.games.ludo.GreedyLudoBotStrategy
import ir.braranix.app.shared.engine.games.ludo.LudoBotStrategy
import ir.braranix.app.shared.engine.rng.SeededRng
import ir.braranix.app.shared.engine.ruleset.Command
import ir.braranix.app.shared.engine.ruleset.StepResult
import ir.braranix.app.shared.engine.state.GameState
import kotlin.random.Random
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonObject

/**
 * Offline Mench against bots — the player (always seat 0) plus bots driven by
 * a [LudoBotStrategy]. State lives entirely in memory.
 *
 * After the player submits, bots play until it is the player's turn again or
 * the game ends.
 */
class OfflineMenchGameViewModel(
    arms: Int = 4,
    botCount: Int = arms - 1,
    private val strategy: LudoBotStrategy = GreedyLudoBotStrategy,
) : MenchGameController(arms) {

    /** The player's id; seat 0, always. */
    override val selfId: String = SELF_ID

    /**
     * The bot count is clamped to between one and arms - 1, so arms = 4 with botCount = 10 yields
     * bot-1, bot-2 and bot-3.
     */
    val botIds = (1..botCount.coerceIn(1, arms - 1)).map { "bot-$it" }
    override val playerIds = listOf(selfId) + botIds

    /**
     * One randomly seeded generator is shared by setup, by every rule application and by bot
     * choices.
     */
    private val rng = SeededRng(Random.nextLong())
    private var full: GameState = ruleSet.setup(playerIds, 1, JsonObject(emptyMap()), rng)
    private val _uiState = MutableStateFlow(
        MenchUiState(full, full.pieces.associate { it.id to it.nodeId }),
    )
    override val uiState: StateFlow<MenchUiState> = _uiState
    /**
     * The animator writes into the same flow that `play` later overwrites with committed state.
     */
    private val animator = MenchEventAnimator(_uiState, selfId, ::nameOf)

    // ── Controller wiring ────────────────────────────────────────────────────

    override fun nameOf(playerId: String): String =
        if (playerId == selfId) "تو" else BOT_NAMES[(botIds.indexOf(playerId).coerceAtLeast(0)) % BOT_NAMES.size]

    override fun avatarOf(playerId: String): String =
        if (playerId == selfId) "1" else playerId

    override fun roll() = submit(Command.Roll)

    override fun selectPiece(pieceId: String) = submit(Command.SelectPiece(pieceId))

    // ── Loop ─────────────────────────────────────────────────────────────────

    private fun submit(command: Command) {
        // Input is ignored while a sequence is running, after the game ends, or when it is not the
        // player's turn.
        if (_uiState.value.isBusy || ruleSet.isFinished(full) || full.turn.currentPlayerId != selfId) return
        // Busy is set before launching, so a second tap arriving before the coroutine starts is
        // already rejected.
        _uiState.update { it.copy(isBusy = true) }
        screenModelScope.launch {
            // Bots only move if the player's command was accepted.
            if (play(selfId, command)) runBots()
            _uiState.update { it.copy(isBusy = false) }
        }
    }

    private suspend fun runBots() {
        while (!ruleSet.isFinished(full) && full.turn.currentPlayerId != selfId) {
            val bot = full.turn.currentPlayerId
            delay(BOT_THINK_MS)
            val commands = ruleSet.legalCommands(full, bot)
            // Both early returns stop the loop when no legal or accepted move exists, and `submit`
            // still clears the busy flag.
            if (commands.isEmpty()) return
            val choice = strategy.choose(full, bot, commands, ruleSet, board, rng)
            if (!play(bot, choice)) return
        }
    }

    /** Applies [command] for [playerId], animating every move it produces. */
    private suspend fun play(playerId: String, command: Command): Boolean {
        // Any non-success result leaves the state untouched and reports false.
        val result = ruleSet.apply(full, playerId, command, rng) as? StepResult.Success ?: return false
        // Events are animated before the new state is committed.
        animator.animate(result.events)
        full = result.newState
        _uiState.update { it.copy(full, full.pieces.associate { piece -> piece.id to piece.nodeId }) }
        return true
    }

    companion object {
        const val SELF_ID = "offline-you"
        // Pause before each bot turn.
        private const val BOT_THINK_MS = 1200L
        private val BOT_NAMES = listOf("آرش", "سارا", "کیان", "نیلا", "پارسا")
    }
}
