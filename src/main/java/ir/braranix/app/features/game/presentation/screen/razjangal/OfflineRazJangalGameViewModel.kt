package ir.braranix.app.features.game.presentation.screen.razjangal

import cafe.adriel.voyager.core.model.screenModelScope
import ir.braranix.app.shared.engine.event.GameEvent
import ir.braranix.app.shared.engine.event.projectFor
import ir.braranix.app.shared.engine.games.razjangal.RazJangalMoveOption
import ir.braranix.app.shared.engine.games.razjangal.RazJangalRuleSet
import ir.braranix.app.shared.engine.rng.SeededRng
import ir.braranix.app.shared.engine.ruleset.Command
import ir.braranix.app.shared.engine.ruleset.CommandSpec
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
 * An offline Raz Jangal match against scripted bots.
 *
 * The rule-set, the RNG and the full engine [GameState] all live locally. Your commands and
 * the bots' commands go through the same [play] path, whose [GameEvent]s are animated by
 * [RazJangalEventAnimator]; after each of your moves the bots play until it is your turn again.
 */
class OfflineRazJangalGameViewModel(
    /** How many bots play alongside you; clamped to the most the game allows. */
    botCount: Int = DEFAULT_BOTS,
    /** The name shown for your own seat. */
    private val selfName: String = "تو",
    /** The scripted opponents. */
    private val strategy: RazJangalBotStrategy = SmartRazJangalBotStrategy(),
) : RazJangalGameController {

    override val selfUserId: String = SELF_ID

    /**
     * Clamped to 1..MAX_BOTS, so 5 gives three bots and 0 gives one, with ids "bot-1" up to
     * "bot-3".
     */
    private val botIds: List<String> = (1..botCount.coerceIn(1, MAX_BOTS)).map { "bot-$it" }

    /**
     * Your seat always comes first, ahead of the bots in id order.
     */
    override val playerIds: List<String> = listOf(selfUserId) + botIds

    /** A scripted opponent has no profile worth opening. */
    override var canViewProfiles: Boolean = false
        private set

    private val ruleSet = RazJangalRuleSet()
    private val rng = SeededRng(Random.nextLong())

    /** The unprojected engine state; the UI only ever sees your projection of it. */
    private var full: GameState = ruleSet.setup(playerIds, 1, JsonObject(emptyMap()), rng)

    private val _uiState = MutableStateFlow(RazJangalGameUiState(full.projectFor(selfUserId)))
    override val uiState: StateFlow<RazJangalGameUiState> = _uiState

    private val animator = RazJangalEventAnimator(_uiState, ::nameOf)

    /**
     * An id not among the bots gets index -1, which is coerced to 0 and takes the first name; the
     * modulo wraps any index past the name list.
     */
    override fun nameOf(playerId: String): String = when (playerId) {
        selfUserId -> selfName
        else -> BOT_NAMES[botIds.indexOf(playerId).coerceAtLeast(0) % BOT_NAMES.size]
    }

    override fun avatarOf(playerId: String): String = playerId

    override fun legalCommands(): List<CommandSpec> {
        if (full.turn.currentPlayerId != selfUserId) return emptyList()
        return ruleSet.legalCommands(full, selfUserId)
    }

    override fun pendingMoveOptions(gameState: GameState): List<Pair<Command.ChoosePath, RazJangalMoveOption>> {
        if (gameState.turn.currentPlayerId == selfUserId) {
            return ruleSet.pendingMoveOptions(gameState, selfUserId)
        }
        return emptyList()
    }

    override fun dismissRevealedTreasure() {
        _uiState.update { it.copy(revealedTreasure = null) }
    }

    override fun onCommand(command: Command) {
        val ui = _uiState.value
        // Rejects taps while a move is animating or sending, or once the game has a winner.
        if (ui.isAnimating || ui.isSending || ui.winnerId != null) return
        if (full.turn.currentPlayerId != selfUserId) return
        // Set before launching, so a second tap before the coroutine starts is already rejected.
        _uiState.update { it.copy(isSending = true) }
        screenModelScope.launch {
            play(selfUserId, command)
            _uiState.update { it.copy(isSending = false) }
            runBots()
        }
    }

    /** There is no room to leave offline. */
    override suspend fun leave() {}

    /** Plays bot turns, with a short pause before each, until it is your turn or the game ends. */
    private suspend fun runBots() {
        // Stops when the game ends, when it is your turn, when a bot has no legal command, or when
        // the engine rejects a bot's command.
        while (!ruleSet.isFinished(full)) {
            val current = full.turn.currentPlayerId
            if (current == selfUserId) return
            delay(BOT_THINK_MS)
            val command = chooseBotCommand(current) ?: return
            if (!play(current, command)) return
        }
    }

    /**
     * Applies [command] for [playerId], animates what you are allowed to see, then lets every bot
     * observe the events visible to it. Returns false if the engine rejected the command.
     */
    private suspend fun play(playerId: String, command: Command): Boolean {
        // A rejected command leaves the state untouched and nothing is animated.
        val success = ruleSet.apply(full, playerId, command, rng) as? StepResult.Success ?: return false
        // Other players' tree visits stay hidden from you.
        val visible = success.events.filter { event ->
            !(event is GameEvent.Custom && event.type == "TreeVisited" && !event.visibility.isVisibleTo(selfUserId))
        }
        // Runs before the state is replaced, so the turn stays with this player until the events
        // finish playing.
        animator.animate(visible, playerId != selfUserId)
        full = success.newState
        for (botId in botIds) {
            // Each bot gets every event visible to it, not the list filtered for your view.
            strategy.observe(botId, full, success.events.filter { it.visibility.isVisibleTo(botId) })
        }
        // The animating flag is cleared together with the new projection.
        _uiState.update { it.copy(gameState = full.projectFor(selfUserId), isAnimating = false) }
        return true
    }

    private fun chooseBotCommand(botId: String): Command? {
        val legal = ruleSet.legalCommands(full, botId)
        if (legal.isEmpty()) return null
        // The empty check above meets the strategy's rule that the legal list is never empty.
        return strategy.choose(full, botId, legal, ruleSet.pendingMoveOptions(full, botId), rng)
    }

    companion object {
        const val SELF_ID = "offline-you"

        /** The default table: you against three others. */
        const val DEFAULT_BOTS = 3
        const val MAX_BOTS = 3

        private const val BOT_THINK_MS = 150L

        private val BOT_NAMES = listOf("آرش", "سارا", "کیان")
    }
}
