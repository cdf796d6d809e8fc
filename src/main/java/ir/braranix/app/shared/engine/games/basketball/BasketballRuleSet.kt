/*
 * Runs a two-player basketball game on the shared engine. setup seeds score and shot counters for
 * each player; legalCommands and idleCommand offer encoded shots; apply decodes a shot, simulates
 * it against a hoop position derived from the shots already taken, updates the counters and emits
 * events. The shooter keeps the turn until their shot count is a multiple of SHOTS_PER_TURN. The
 * game ends once both players reach 15 shots or either player has left. Each step returns a copied
 * GameState, and encode and decode define the comma-separated integer wire format used by commands
 * and the shot event.
 */
package ir.braranix.app.shared.engine.games.basketball

import ir.braranix.app.shared.engine.event.GameEvent
import ir.braranix.app.shared.engine.rng.Rng
import ir.braranix.app.shared.engine.ruleset.Command
import ir.braranix.app.shared.engine.ruleset.CommandSpec
import ir.braranix.app.shared.engine.ruleset.Feature
import ir.braranix.app.shared.engine.ruleset.RuleSet
import ir.braranix.app.shared.engine.ruleset.RuleSetContext
import ir.braranix.app.shared.engine.ruleset.StepError
import ir.braranix.app.shared.engine.ruleset.StepResult
import ir.braranix.app.shared.engine.state.Awaiting
import ir.braranix.app.shared.engine.state.GameState
import ir.braranix.app.shared.engine.state.PlayerState
import ir.braranix.app.shared.engine.state.PlayerStatus
import ir.braranix.app.shared.engine.state.TurnState

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * 1v1 basketball — fixed 15 shots each. Trajectory physics live in
 * the package's physics functions ([simulateShot], [hoopOffsetAfter]).
 *
 * ### Commands
 * * `ChooseOption("shoot", wireShot)` → [encode]'d [Shot] (values ×1000).
 * * Idle auto-play: [IDLE_SHOT].
 *
 * ### Turns
 * A player keeps the turn until their shot count reaches a multiple
 * of 5; then the turn passes to the other player.
 */
class BasketballRuleSet : RuleSet {

    override val gameId: String = GAME_ID
    override val rulesVersion: Int = 1
    override val features: Set<Feature> = emptySet()

    override fun setup(
        playerIds: List<String>,
        boardVersion: Int,
        config: JsonObject,
        rng: Rng,
    ): GameState {
        // Any other player count makes setup throw IllegalArgumentException. Seats follow list
        // order, and the first id opens turn 1.
        require(playerIds.size == 2) { "Basketball requires exactly 2 players" }
        return GameState(
            players = playerIds.mapIndexed { i, id -> PlayerState(id = id, seat = i) },
            emptyList(),
            TurnState(playerIds[0], 1),
            counters = playerIds.associateWith { mapOf(SCORE to 0, SHOTS to 0) },
            awaiting = Awaiting.Roll(playerIds[0]),
            boardVersion = boardVersion,
            rulesVersion = rulesVersion,
        )
    }

    // ── Command generation ────────────────────────────────────────────

    override fun legalCommands(state: GameState, playerId: String): List<CommandSpec> {
        // Commands are offered only to the current player of an unfinished game: a fixed shot and
        // the idle shot, both encoded through encode.
        if (isFinished(state) || state.turn.currentPlayerId != playerId) return emptyList()
        return listOf(
            CommandSpec(encode(Shot(0f, 6f, 4f)), SHOOT),
            CommandSpec(encode(IDLE_SHOT), "idle"),
        )
    }

    override fun apply(
        state: GameState,
        playerId: String,
        command: Command,
        rng: Rng,
    ): StepResult {
        // The checks run in this order, so a finished game reports that before any turn or command
        // error.
        if (isFinished(state)) {
            return StepResult.Failure(StepError.IllegalCommand("Game already finished"))
        }
        if (state.turn.currentPlayerId != playerId) {
            return StepResult.Failure(StepError.NotPlayersTurn(playerId))
        }
        if (command !is Command.ChooseOption || command.choiceId != SHOOT) {
            return StepResult.Failure(StepError.IllegalCommand("Unsupported command for basketball"))
        }
        // A null result from decode covers malformed text, a start position out of range and a
        // velocity that fails the shot limits.
        val shot = decode(command.optionId)
            ?: return StepResult.Failure(StepError.InvalidChoice("Bad shot ${command.optionId}"))

        // This is computed from counters before this shot is counted, so the simulation and the
        // event's hoopX both use the position before the shot.
        val hoopX = hoopXFor(state)

        val outcome = simulateShot(shot, hoopX)
        val made = outcome is ShotOutcome.Scored
        // A clean score earns POINTS_CLEAN, any other score earns POINTS_BASKET, and a miss earns
        // 0.
        val points = if (made) {
            if ((outcome as ShotOutcome.Scored).clean) BasketballConfig.POINTS_CLEAN else BasketballConfig.POINTS_BASKET
        } else 0

        // If the player has no counter map, score and shots are read as 0.
        val mine = state.counters[playerId].orEmpty()
        val newScore = (mine[SCORE] ?: 0) + points
        val newShots = (mine[SHOTS] ?: 0) + 1
        // Map plus replaces only this player's entry and leaves the other player's counters as
        // they were.
        var next = state.copy(
            counters = state.counters + (playerId to (mine + (SCORE to newScore) + (SHOTS to newShots))),
        )

        // Broadcast the shot, its result and the hoop position it was taken at.
        val shotEvent = GameEvent.Custom(
            "basketball_shot",
            buildJsonObject {
                put("playerId", playerId)
                put("shot", command.optionId)
                put("result",
                    if (!made) "miss"
                    else if ((outcome as ShotOutcome.Scored).clean) "swish" else "basket")
                put("points", points)
                // The position is scaled by 1000 and truncated toward zero, for example 0.4567
                // becomes 456.
                put("hoopX", (hoopX * 1000f).toInt())
            },
        )
        val events = mutableListOf<GameEvent>(shotEvent)

        // All shots spent → game over, ranked by score.
        if (next.players.all { shotsOf(next, it.id) >= 15 }) {
            // This runs before the turn hand-over, so the final shot emits GameFinished and no
            // TurnChanged. The ranking is read from the updated counters.
            next = next.copy(awaiting = Awaiting.None)
            events.add(GameEvent.GameFinished(ranking(next)))
            return StepResult.Success(next, events)
        }

        // Every 5th shot of the shooter hands the turn to the other player.
        val toMove = if (newShots % BasketballConfig.SHOTS_PER_TURN == 0) next.players.first { it.id != playerId }.id else playerId
        if (toMove != playerId) {
            // The turn number goes up only on a hand-over and not on every shot.
            next = next.copy(turn = TurnState(toMove, next.turn.number + 1))
            events.add(GameEvent.TurnChanged(toMove, next.turn.number))
        }
        // The player to move is always left awaiting a Roll, whether or not the turn changed.
        return StepResult.Success(next.copy(awaiting = Awaiting.Roll(toMove)), events)
    }

    /**
     * No handlers exist, so every custom action fails, and the failure message names the handler.
     */
    override fun customAction(handler: String, params: JsonObject, ctx: RuleSetContext): StepResult =
        StepResult.Failure(StepError.IllegalCommand("No custom handlers registered: $handler"))

    // ── Queries & endgame ─────────────────────────────────────────────

    override fun isFinished(state: GameState): Boolean =
        state.players.any { it.status is PlayerStatus.Left } ||
            state.players.all { shotsOf(state, it.id) >= 15 }

    /**
     * Missing counters read as 0, which is also what setup stores.
     */
    fun scoreOf(state: GameState, playerId: String): Int = state.counters[playerId]?.get(SCORE) ?: 0
    fun shotsOf(state: GameState, playerId: String): Int = state.counters[playerId]?.get(SHOTS) ?: 0

    /** Hoop position follows the total shots taken by all players. */
    fun hoopXFor(state: GameState): Float =
        hoopOffsetAfter(state.players.sumOf { shotsOf(state, it.id) })

    /**
     * Returns true when every player has the same score. An empty player list gives false.
     */
    fun isDraw(state: GameState): Boolean =
        state.players.map { scoreOf(state, it.id) }.distinct().size == 1

    /**
     * sortedByDescending is stable, so tied players keep seat order.
     */
    override fun ranking(state: GameState): List<String> =
        state.players.sortedByDescending { scoreOf(state, it.id) }.map { it.id }

    override fun winners(state: GameState): List<String> {
        // A player who left hands the win to every other player, whatever the scores.
        state.players.firstOrNull { it.status is PlayerStatus.Left }?.let { leaver ->
            return state.players.filter { it.id != leaver.id }.map { it.id }
        }
        // A tie gives no winner. Otherwise only the top of the ranking wins.
        if (isDraw(state)) return emptyList()
        return ranking(state).take(1)
    }

    override fun removePlayer(state: GameState, playerId: String): StepResult {
        if (isFinished(state)) {
            return StepResult.Failure(StepError.IllegalCommand("Game already finished"))
        }
        // This fails only when no player has a different id.
        val remaining = state.players.firstOrNull { it.id != playerId }
            ?: return StepResult.Failure(StepError.IllegalCommand("Unknown player"))
        val next = state.copy(
            players = state.players.map {
                // Only the status changes, so the leaver's counters stay in the state.
                if (it.id == playerId) it.copy(status = PlayerStatus.Left) else it
            },
            awaiting = Awaiting.None,
        )
        // Leaving ends the game at once, with the remaining player ranked first.
        return StepResult.Success(
            next,
            listOf(GameEvent.PlayerLeft(playerId), GameEvent.GameFinished(listOf(remaining.id, playerId))),
        )
    }

    /** Idle = [IDLE_SHOT], only for the current turn player of an
     *  unfinished game; otherwise no command. */
    override fun idleCommand(state: GameState, playerId: String, rng: Rng): Command? =
        if (state.turn.currentPlayerId == playerId && !isFinished(state)) {
            // The same fixed idle shot is used every time, and rng is not consulted.
            encode(IDLE_SHOT)
        } else null

    companion object {
        const val GAME_ID = "basketball"
        const val SHOOT = "shoot"
        const val SCORE = "score"
        const val SHOTS = "shots"

        /** Shot played on the player's behalf when idle. */
        private val IDLE_SHOT = Shot(0f, 1f, 1f)

        /**
         * These bounds are the start-position range that decode accepts. The x range is symmetric
         * around 0.
         */
        const val START_X_MAX = 1.5f
        const val START_Y_MIN = 0.4f
        const val START_Y_MAX = 2.6f

        /** Wire format `"vx,vy,vz"` (values ×1000, integers), extended to
         *  `"vx,vy,vz,x,y"` when the start position differs from the
         *  default. Both forms are accepted by [decode]. */
        fun encode(shot: Shot): Command.ChooseOption = Command.ChooseOption(
            SHOOT,
            buildString {
                append((shot.vx * 1000f).toInt()); append(',')
                append((shot.vy * 1000f).toInt()); append(',')
                append((shot.vz * 1000f).toInt())
                // 5-component (position) form only when the start is not the default one.
                val inert = shot.startX == 0f && shot.startY == BasketballConfig.REST_Y
                if (!inert) {
                    append(','); append((shot.startX * 1000f).toInt())
                    append(','); append((shot.startY * 1000f).toInt())
                }
            },
        )

        fun decode(text: String): Shot? {
            // Parts that are not integers are dropped, and only a count of 3 or 5 is accepted.
            val p = text.split(",").mapNotNull { it.toIntOrNull() }
            if (p.size != 3 && p.size != 5) return null
            // In the three-part form the start falls back to x 0 and REST_Y, matching what encode
            // leaves out.
            val sx = if (p.size == 5) p[3] / 1000f else 0f
            val sy = if (p.size == 5) p[4] / 1000f else BasketballConfig.REST_Y
            // A start position outside the START bounds rejects the whole shot.
            if (sx !in -START_X_MAX..START_X_MAX || sy !in START_Y_MIN..START_Y_MAX) return null
            val s = Shot(p[0] / 1000f, p[1] / 1000f, p[2] / 1000f, sx, sy)
            // Reject non-shots: must rise, move forward and stay within
            // the maximum squared speed.
            val speed2 = s.vx * s.vx + s.vy * s.vy + s.vz * s.vz
            // For example, "0,6000,4000" gives vy 6 and vz 4 with a squared speed of 52, so it
            // passes. A zero or negative vy or vz fails.
            if (s.vy <= 0f || s.vz <= 0f || speed2 > 121.22011f) return null
            return s
        }
    }
}
