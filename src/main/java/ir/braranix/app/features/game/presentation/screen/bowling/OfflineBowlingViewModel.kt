/*
 * Plays a bowling match against a local bot entirely in-process. The engine state lives in `full`,
 * and each accepted roll replaces it and projects it again into the `ui` flow. A player throw is
 * checked against `busy`, the finished state and whose turn it is. A coroutine then applies the
 * throw and, while the bot holds the turn, applies bot rolls one second apart.
 */
package ir.braranix.app.features.game.presentation.screen.bowling

import cafe.adriel.voyager.core.model.screenModelScope

import ir.braranix.app.shared.engine.games.bowling.BowlingRuleSet
import ir.braranix.app.shared.engine.games.bowling.Roll
import ir.braranix.app.shared.engine.games.bowling.chooseBotRoll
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
 * Offline / Practice: against a local bot. Runs the real engine
 * in-process with a seeded RNG; the bot takes a real turn a beat after the
 * player's throw.
 */
class OfflineBowlingViewModel(
    private val random: Random = Random.Default,
    private val botAccuracy: Float = BOT_ACCURACY,
) : BowlingController() {
    override val selfId: String = SELF_ID
    override val playerIds: List<String> = listOf(SELF_ID, BOT_ID)
    /**
     * Seeded once from `random`, which also drives the bot's roll choices.
     */
    private val rng = SeededRng(random.nextLong())
    private var full: GameState = ruleSet.setup(playerIds, 1, JsonObject(emptyMap()), rng)
    override val ui = MutableStateFlow(project(full, BowlingUiState()))
    private var busy = false

    override fun nameOf(playerId: String): String = if (playerId == SELF_ID) "تو" else "آرش"

    override fun avatarOf(playerId: String): String = if (playerId == SELF_ID) "1" else "bot-1"

    override fun roll(roll: Roll) {
        // Taps are ignored while a throw or the bot's loop is still running, after the game ends,
        // or when it is not the player's turn.
        if (busy || ruleSet.isFinished(full) || full.turn.currentPlayerId != selfId) return
        busy = true
        screenModelScope.launch {
            play(selfId, BowlingRuleSet.encode(roll))
            // If the player still holds the turn, the lock is released at once and the bot does
            // not move.
            if (ruleSet.isFinished(full) || full.turn.currentPlayerId != BOT_ID) {
                busy = false
                return@launch
            }
            delay(BOT_THINK_MS)
            while (true) {
                val standing = ruleSet.standingOf(full, BOT_ID)
                val botRoll = chooseBotRoll(botAccuracy, random, standing)
                val advanced = play(BOT_ID, BowlingRuleSet.encode(botRoll))
                // The loop stops on a rejected roll, on game end, or when the turn leaves the bot.
                if (!advanced || ruleSet.isFinished(full) || full.turn.currentPlayerId != BOT_ID) break
                delay(BOT_THINK_MS)
            }
            busy = false
        }
    }

    private suspend fun play(
        playerId: String,
        command: Command.ChooseOption,
    ): Boolean {
        // A result that is not `Success` returns false and leaves `full` and `ui` unchanged.
        val result = ruleSet.apply(full, playerId, command, rng)
        val success = result as? StepResult.Success ?: return false
        rollsIn(success.events).first().let { rollBall(it) }
        full = success.newState
        ui.update { project(full, it) }
        return true
    }

    private companion object {
        const val SELF_ID = "offline-you"
        const val BOT_ID = "offline-bot"
        const val BOT_THINK_MS = 1000L
        const val BOT_ACCURACY = 0.2f
    }
}
