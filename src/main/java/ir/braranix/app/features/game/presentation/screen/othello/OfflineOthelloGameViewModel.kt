package ir.braranix.app.features.game.presentation.screen.othello

import cafe.adriel.voyager.core.model.screenModelScope
import ir.braranix.app.shared.engine.games.othello.OthelloBotStrategy
import ir.braranix.app.shared.engine.games.othello.OthelloLogic
import ir.braranix.app.shared.engine.rng.SeededRng
import ir.braranix.app.shared.engine.ruleset.Command
import ir.braranix.app.shared.engine.ruleset.StepResult
import ir.braranix.app.shared.engine.state.GameState
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonObject
import kotlin.random.Random

/**
 * نبرد تک‌نفرهٔ اُتلو — انسان در برابر ربات [OthelloBotStrategy].
 *
 * قوانین را [OthelloRuleSet] پیاده می‌کند — این کلاس
 * فقط وضعیت UI مخصوص آفلاین (نمایش Hint/Pass/Last-Move) را مدیریت می‌کند.
 * اگر بازیکن در ۱۵ ثانیه حرکت نکند، حرکت پیشنهادی ربات برای او انجام می‌شود.
 */
class OfflineOthelloGameViewModel : OthelloGameController() {

    override val isOnline = false
    override val selfId = "offline-you"
    val botId           = "bot-1"
    override val playerIds = listOf(selfId, botId)

    override fun nameOf(id: String)  = if (id == selfId) "تو" else "آرش"
    override fun avatarOf(id: String) = if (id == selfId) "1" else "bot-1"

    /**
     * A fresh seed each game, so setups differ between games.
     */
    private val rng = SeededRng(Random.nextLong())

    // Full engine state
    private var full: GameState = ruleSet.setup(
        playerIds  = playerIds,
        boardVersion = 1,
        config     = JsonObject(emptyMap()),
        rng        = rng,
    )

    // ── UI State ───────────────────────────────────────────────────────────────

    private val _ui = MutableStateFlow(snapshot())
    override val uiState: StateFlow<OthelloUiState> = _ui

    // شمارندهٔ پاس‌ها؛ با هر پاس یکی زیاد می‌شود.
    private var passCounter = 0

    /**
     * passTick grows on every pass, so two passes in a row by the same player still yield a
     * different state and the UI sees each one.
     */
    private fun snapshot(lastMove: Pair<Int, Int>? = null, passed: String? = null): OthelloUiState =
        OthelloUiState(
            gameState    = full,
            hints        = if (!ruleSet.isFinished(full) && full.turn.currentPlayerId == selfId)
                               OthelloLogic.legalMoves(OthelloLogic.grid(full), selfId).keys
                           else emptySet(),
            lastMove     = lastMove,
            passedPlayerId = passed,
            passId       = if (passed != null) ++passCounter else passCounter,
            finished     = ruleSet.isFinished(full),
        )

    // ── Turn timer: progress 0 → 1 over 15s, ticking every 100ms ──
    private var timerJob: Job? = null
    private var busy = false
    companion object {
        private const val TURN_TIMER_MS = 15_000L
        private const val TURN_TIMER_TICK_MS = 100L
        private const val BOT_THINK_MS = 900L
    }

    init {
        startTurnTimer()
    }

    override fun place(row: Int, col: Int) {
        if (busy || ruleSet.isFinished(full)) return
        if (full.turn.currentPlayerId != selfId) return
        // Hints are only filled on the player's own turn while the game runs, so this single check
        // also rejects occupied and illegal squares.
        if (row to col !in _ui.value.hints) return

        timerJob?.cancel() // Stop player's countdown on action

        busy = true
        screenModelScope.launch {
            try {
                // ── Player Move ──
                play(selfId, Command.ChooseOption("place", "$row,$col"))

                // ── Bot moves, repeated while the player has to pass ──
                while (!ruleSet.isFinished(full) && full.turn.currentPlayerId != selfId) {
                    // The loop stops if the turn belongs to neither player or if the bot returns
                    // no command. That leaves the player's timer to restart below.
                    if (full.turn.currentPlayerId == botId) {
                        delay(BOT_THINK_MS)
                        val botCommand = OthelloBotStrategy.choose(full, botId) ?: break
                        play(botId, botCommand)
                    } else break
                }
            } finally {
                // Cleared in finally so a failed move cannot lock out later taps.
                busy = false
            }
            startTurnTimer() // Resume player countdown
        }
    }

    private fun startTurnTimer() {
        timerJob?.cancel()
        _ui.update { it.copy(turnTimerProgress = 0f) }

        // No countdown runs while the bot moves or after the game ends, so a timeout only ever
        // plays for the player.
        if (ruleSet.isFinished(full) || full.turn.currentPlayerId != selfId) return

        timerJob = screenModelScope.launch {
            var elapsedMs = 0L
            // That is 150 ticks of 100 ms. After 3,000 ms the progress is 3000 / 15000 = 0.2.
            while (elapsedMs < TURN_TIMER_MS) {
                delay(TURN_TIMER_TICK_MS)
                elapsedMs += TURN_TIMER_TICK_MS
                val progress = elapsedMs.toFloat() / TURN_TIMER_MS.toFloat()
                _ui.update { it.copy(turnTimerProgress = progress) }
            }
            // ── Time's up: play the bot's suggested move for the player ──
            val botCommand = OthelloBotStrategy.choose(full, selfId)
            if (botCommand is Command.ChooseOption) {
                val (rStr, cStr) = botCommand.optionId.split(",")
                val row = rStr.toInt()
                val col = cStr.toInt()
                place(row, col) // Play the suggested move
            }
        }
    }

    private fun play(playerId: String, cmd: Command) {
        // Any result other than Success is dropped with no state or UI change.
        val res = ruleSet.apply(full, playerId, cmd, rng) as? StepResult.Success ?: return

        // Detect pass: the same player keeps the turn after moving
        // means the *other* player has no legal moves → they were skipped.
        val skippedPlayer: String? = playerIds.first { it != playerId }
            .takeIf { _ ->
                full.turn.currentPlayerId == playerId
                && res.newState.turn.currentPlayerId == playerId
                && !ruleSet.isFinished(res.newState)
            }

        // Assign only after the pass check above, which compares the turn before and after the
        // move.
        full = res.newState
        // optionId is "row,col", so "3,4" becomes (3, 4).
        val (r, c) = (cmd as Command.ChooseOption).optionId.split(",").map { it.toInt() }
        _ui.update {
            // snapshot() does not set timer progress, so the current value is carried over rather
            // than reset on each move.
            snapshot(lastMove = r to c, passed = skippedPlayer)
                .copy(turnTimerProgress = it.turnTimerProgress)
        }
    }
}
