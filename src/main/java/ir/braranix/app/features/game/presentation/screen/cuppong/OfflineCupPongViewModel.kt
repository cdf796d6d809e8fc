package ir.braranix.app.features.game.presentation.screen.cuppong

import cafe.adriel.voyager.core.model.screenModelScope

import ir.braranix.app.shared.engine.games.cuppong.CupPongCodec
import ir.braranix.app.shared.engine.rng.SeededRng
import ir.braranix.app.shared.engine.ruleset.Command
import ir.braranix.app.shared.engine.ruleset.StepResult
import ir.braranix.app.shared.engine.state.GameState

import kotlin.random.Random

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonObject

/**
 * Solo game against a bot, played on an in-memory state through [ruleSet].
 * The bot only **chooses** a throw (pull / aim / release X); [play] scores it
 * through the engine.
 */
class OfflineCupPongViewModel(
    private val random: Random = Random.Default,
    private val botAccuracy: Float = 0.45f,
) : CupPongController() {
    /**
     * The engine's rng is seeded from [random], so passing a seeded Random repeats the same game.
     */
    private val rng = SeededRng(random.nextLong())
    override fun nameOf(playerId: String) = if (playerId == selfId) "تو" else "آرش"
    override fun avatarOf(playerId: String) = if (playerId == selfId) "1" else "bot-1"
    override val selfId = SELF_ID
    override val playerIds = listOf(SELF_ID, BOT_ID)

    private var full: GameState = ruleSet.setup(playerIds, 1, JsonObject(emptyMap()), rng)

    override val ui = MutableStateFlow(project(full, CupPongUiState(racks = listOf(emptyList(), emptyList()))))

    private var busy = false

    override fun throwBall(pull: Float, aim: Float, startX: Float, startZ: Float) {
        // Refuses input while a throw or the bot's reply is still running, after the game ends, or
        // when it isn't our turn.
        if (busy || ruleSet.isFinished(full) || full.turn.currentPlayerId != selfId) return
        busy = true
        screenModelScope.launch {
            // Encode the throw (power + 2D start→aim) as a command; the
            // engine's apply() scores it.
            val cmd = CupPongCodec.encode(pull, aim, startX, startZ)
            val mine = play(selfId, cmd)

            // The bot answers only if the engine accepted our throw.
            if (mine) runBot()
            // Cleared only after the bot has finished, so the player can't throw during the bot's
            // turn.
            busy = false
        }
    }

    /** Lets the bot throw as long as it holds the turn and the game isn't
     * over; stops when one of its throws is rejected. */
    private suspend fun runBot() {
        // Loops because the bot may keep the turn for several throws in a row.
        while (!ruleSet.isFinished(full) && full.turn.currentPlayerId == BOT_ID) {
            delay(BOT_THINK_MS)
            // The bot only chooses a throw — pull / aim / release X. The
            // engine scores it; a wild throw still plays through the rules.
            val racks = standingCups(full, selfId)
            val cmd = chooseBotThrow(racks, botAccuracy, random)
            if (!play(BOT_ID, cmd)) break
        }
    }

    /**
     * Applies [cmd] through the engine, flies the ball and updates the state.
     * Returns whether the engine accepted the throw.
     */
    private suspend fun play(playerId: String, cmd: Command): Boolean {
        val before = full
        return when (val s = ruleSet.apply(before, playerId, cmd, rng)) {
            is StepResult.Success -> {
                // A Success must carry at least one throw event, or first() throws.
                val t = throwsIn(s.events).first()
                val targetId = if (playerId == selfId) opponentId else selfId
                // Uses the cups from before the throw, so the hit cup still stands while the ball
                // flies.
                flyBall(standingCups(before, targetId), throwOf(t))
                // Committed only after the flight, so the UI and announcement update once the ball
                // lands.
                full = s.newState
                full.turn.currentPlayerId
                ui.update { project(full, it) }
                announce(t)
                true
            }
            // Rejected by the engine: the state is left untouched.
            else -> false
        }
    }

    private companion object {
        const val SELF_ID = "offline-you"
        const val BOT_ID = "offline-bot"
        const val BOT_THINK_MS = 1400L
    }
}
