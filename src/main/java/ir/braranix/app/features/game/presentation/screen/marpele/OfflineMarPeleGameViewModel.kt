package ir.braranix.app.features.game.presentation.screen.marpele

import cafe.adriel.voyager.core.model.screenModelScope
import ir.braranix.app.shared.engine.rng.SeededRng
import ir.braranix.app.shared.engine.ruleset.Command
import ir.braranix.app.shared.engine.ruleset.StepResult
import ir.braranix.app.shared.engine.state.GameState
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonObject
import kotlin.random.Random

/**
 * Offline host for Mar Pele: YOU vs up to [MAX_BOTS] bots, played locally with the engine's rules.
 * After each of your rolls the bots take their turns, one think delay apart, until the turn comes back to you.
 */
class OfflineMarPeleGameViewModel(botCount: Int = 3) : MarPeleGameController() {

    override val selfId = SELF_ID
    /**
     * A count of 5 gives bot-1..bot-3; 0 gives bot-1.
     */
    val botIds = (1..botCount.coerceIn(1, MAX_BOTS)).map { "$BOT_PREFIX$it" }
    override val playerIds = listOf(selfId) + botIds

    private val rng = SeededRng(Random.nextLong())
    private var full: GameState = ruleSet.setup(playerIds, 1, JsonObject(emptyMap()), rng)

    private val _uiState = MutableStateFlow(
        MarPeleUiState(
            gameState = full,
            pieceNodes = full.pieces.associate { it.id to it.nodeId },
        ),
    )
    override val uiState: StateFlow<MarPeleUiState> = _uiState

    private val animator = MarPeleEventAnimator(_uiState, selfId, ::nameOf)

    override fun nameOf(playerId: String) = if (playerId == SELF_ID) "تو"
    else BOT_NAMES[botIds.indexOf(playerId).coerceAtLeast(0) % BOT_NAMES.size]

    override fun avatarOf(playerId: String) = if (playerId == SELF_ID) "1" else playerId

    override fun roll() {
        // Refuse a roll while a previous roll or the bots are still running, after the game ends,
        // or when it is not your turn.
        if (_uiState.value.isBusy || ruleSet.isFinished(full) || full.turn.currentPlayerId != SELF_ID) return
        _uiState.update { it.copy(isBusy = true) }
        screenModelScope.launch {
            if (play(SELF_ID)) runBots()
            // Busy stays set until the bots hand the turn back, so taps during bot turns are
            // ignored.
            _uiState.update { it.copy(isBusy = false) }
        }
    }

    /** Let bots roll, one think delay apart, until the turn comes back to YOU (or the game ends). */
    private suspend fun runBots() {
        while (true) {
            // Checked before the delay, so nobody waits once the turn is yours.
            if (ruleSet.isFinished(full) || full.turn.currentPlayerId == SELF_ID) return
            delay(BOT_THINK_MS)
            if (!play(full.turn.currentPlayerId)) return
        }
    }

    private suspend fun play(actor: String): Boolean {
        // Any non-Success result leaves the state untouched and returns false, which also stops
        // the bot loop.
        val res = ruleSet.apply(full, actor, Command.Roll, rng) as? StepResult.Success ?: return false
        animator.animate(res.events)
        // The new state is stored only after the events finish animating.
        full = res.newState
        _uiState.update { it.copy(gameState = full, pieceNodes = full.pieces.associate { p -> p.id to p.nodeId }) }
        return true
    }

    companion object {
        const val SELF_ID = "offline-you"
        const val MAX_BOTS = 3
        private const val BOT_THINK_MS = 1_000L
        private const val BOT_PREFIX = "bot-"
        private val BOT_NAMES = listOf("آرش", "سارا", "کیان")
    }
}
