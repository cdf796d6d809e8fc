/*
 * Runs a local match of the user against a bot on the shared basketball rule set. shoot starts one
 * coroutine that plays the user's shot, then each following bot turn after a pause. Every move
 * goes through play, which validates it, shows the ball flight, then commits state and UI. A busy
 * flag stops overlapping taps.
 */
package ir.braranix.app.features.game.presentation.screen.basketball

import cafe.adriel.voyager.core.model.screenModelScope
import ir.braranix.app.shared.engine.games.basketball.BasketballRuleSet
import ir.braranix.app.shared.engine.games.basketball.Shot
import ir.braranix.app.shared.engine.games.basketball.chooseBotShot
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

/** Offline solo basketball: you vs a bot that shoots to a target accuracy. */
class OfflineBasketballViewModel(
    private val random: Random = Random.Default,
    private val botAccuracy: Float = 0.50f,
) : BasketballController() {

    /**
     * Seeded from the injected random, so passing a seeded Random also fixes the engine's draws.
     */
    private val rng = SeededRng(random.nextLong())
    override val selfId = SELF_ID

    override val playerIds = listOf(SELF_ID, BOT_ID)
    private var full: GameState = ruleSet.setup(playerIds, 1, JsonObject(emptyMap()), rng)
    /**
     * Set from a tap until the bot has finished its turns, then cleared.
     */
    private var busy = false

    override val ui = MutableStateFlow(project(full, BasketballUiState()))

    override fun nameOf(playerId: String) = if (playerId == SELF_ID) "تو" else "آرش"
    override fun avatarOf(playerId: String) = if (playerId == SELF_ID) "1" else "bot-1"

    override fun shoot(shot: Shot) {
        // Ignores taps while a move sequence is running, after the game ends, or when it is not
        // the user's turn.
        if (busy || ruleSet.isFinished(full) || full.turn.currentPlayerId != selfId) return
        busy = true
        screenModelScope.launch {
            play(selfId, BasketballRuleSet.encode(shot))
            // Give the bot a moment to think before each of its shots.
            while (!ruleSet.isFinished(full) && full.turn.currentPlayerId == BOT_ID) {
                delay(BOT_THINK_MS)
                val bot = BasketballRuleSet.encode(chooseBotShot(botAccuracy, random, ruleSet.hoopXFor(full)))
                // A rejected bot move leaves the turn unchanged, so stopping here keeps the loop
                // from repeating forever.
                if (!play(BOT_ID, bot)) break
            }
            busy = false
        }
    }

    private suspend fun play(playerId: String, choice: Command.ChooseOption): Boolean {
        // The ball flight is shown before full is replaced, so the projected UI changes only after
        // flyBall returns.
        val success = ruleSet.apply(full, playerId, choice, rng) as? StepResult.Success ?: return false
        val shot = shotsIn(success.events).first()
        flyBall(shot.shot, shot.hoopX)
        full = success.newState
        ui.update { project(full, it) }
        return true
    }

    private companion object {
        const val SELF_ID = "offline-you"
        const val BOT_ID = "offline-bot"
        const val BOT_THINK_MS = 1200L
    }
}
