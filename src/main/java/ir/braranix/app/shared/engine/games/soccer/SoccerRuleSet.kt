package ir.braranix.app.shared.engine.games.soccer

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
import ir.braranix.app.shared.engine.state.PieceState
import ir.braranix.app.shared.engine.state.PlayerState
import ir.braranix.app.shared.engine.state.PlayerStatus
import ir.braranix.app.shared.engine.state.TurnState
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

/**
 * Soccer as a turn-based RuleSet. One turn = one shot:
 * - the shot arrives as [Command.ChooseOption]("shot", encodedShot) and is
 *   simulated here, so every client sees the same result;
 * - a goal restarts from kick-off with the conceding side to move; a pass
 *   onto a teammate keeps the turn; any other shot passes the turn;
 *   EndTurn passes deliberately.
 */
class SoccerRuleSet : RuleSet {

    override val gameId = GAME_ID
    override val rulesVersion = 1
    override val features: Set<Feature> = emptySet()

    override fun setup(
        playerIds: List<String>,
        boardVersion: Int,
        config: JsonObject,
        rng: Rng,
    ): GameState {
        // Much of the code assumes two seats, including the seat 0/1 keys in custom, the two-seat
        // kick-off loop and the destructuring in winnerOf.
        require(playerIds.size == 2) { "Soccer requires exactly 2 players" }
        // Goal target, clamped to 1..20.
        val goalsToWin = (config["goals"]?.jsonPrimitive?.intOrNull ?: DEFAULT_GOALS).coerceIn(1, 20)
        // Formations are resolved from their ids.
        val f0 = SoccerFormations.byId(config["f0"]?.jsonPrimitive?.content)
        val f1 = SoccerFormations.byId(config["f1"]?.jsonPrimitive?.content)
        // Unless the caller marks the setup ready, the match starts pending
        // until every seat has committed its team.
        val ready = config["ready"]?.jsonPrimitive?.content == "true"
        val players = playerIds.mapIndexed { seat, id -> PlayerState(id, seat) }
        return GameState(
            players = players,
            pieces = kickoffPieces(playerIds, f0, f1),
            turn = TurnState(playerIds.first(), 1),
            counters = playerIds.associateWith { mapOf(GOALS to 0, SHOTS to 0) },
            awaiting = Awaiting.Roll(playerIds.first()),
            custom = buildJsonObject {
                put("goalsToWin", goalsToWin)
                put("f0", f0.id)
                put("f1", f1.id)
                // Team names are copied when the caller supplied them.
                config["t0"]?.jsonPrimitive?.content?.let { put("t0", it) }
                config["t1"]?.jsonPrimitive?.content?.let { put("t1", it) }
                if (!ready) {
                    put("pending", true)
                    put("r0", false)
                    put("r1", false)
                }
            },
            rulesVersion = rulesVersion,
            boardVersion = boardVersion,
        )
    }

    override fun legalCommands(state: GameState, playerId: String): List<CommandSpec> {
        if (isFinished(state)) return emptyList()
        // Pre-kickoff setup: each player commits their own team/formation once.
        if (isPending(state)) {
            state.players.first { it.id == playerId }.let { me ->
                return if (isReady(state, me.seat)) emptyList()
                else listOf(CommandSpec(Command.ChooseOption(CFG, "ir,a132,3")))
            }
        }
        if (state.turn.currentPlayerId != playerId) return emptyList()
        // One sample shot for each of the six pieces, plus EndTurn.
        val shots = (0 until SoccerConfig.PIECES_PER_TEAM).map { piece ->
            CommandSpec(SoccerCodec.encode(piece, 0, 600))
        }
        return shots + CommandSpec(Command.EndTurn)
    }

    override fun apply(
        state: GameState,
        playerId: String,
        command: Command,
        rng: Rng,
    ): StepResult {
        if (isFinished(state)) {
            return StepResult.Failure(StepError.IllegalCommand("Game already finished"))
        }
        // Setup phase: the turn never moves until both commit, so this can't be
        // routed through the "not your turn" guard below.
        if (isPending(state)) return applySetup(state, playerId, command)
        if (state.turn.currentPlayerId != playerId) {
            return StepResult.Failure(StepError.NotPlayersTurn(playerId))
        }
        if (command is Command.EndTurn) {
            val other = state.players.first { it.id != playerId }.id
            val next = state.copy(
                turn = TurnState(other, state.turn.number + 1),
                awaiting = Awaiting.Roll(other),
            )
            // Ending the turn leaves counters, pieces and the ks kick counter untouched.
            return StepResult.Success(next, listOf(GameEvent.TurnChanged(other, next.turn.number)))
        }
        if (command !is Command.ChooseOption || command.choiceId != SHOT) {
            return StepResult.Failure(StepError.IllegalCommand("Unsupported command for soccer"))
        }
        val shot = SoccerCodec.decode(command.optionId)
            ?: return StepResult.Failure(StepError.InvalidChoice("Bad shot ${command.optionId}"))

        val me = state.players.first { it.id == playerId }
        val opponent = state.players.first { it.id != playerId }
        val (x, y) = positionsOf(state)
        val body = SoccerConfig.pieceIndex(me.seat, shot.piece)
        val (vx, vy) = shot.velocity()
        val result = simulateShot(x, y, body, vx, vy)

        // The shot is always counted; a goal with no kicks since the last
        // kick-off is disallowed and restarts from kick-off below.
        val counters = state.counters.toMutableMap()
        val mine = counters[playerId] ?: emptyMap()
        val ks = ksOf(state)
        // A goal with ks == 0 means the ball went in on the first kick after a kick-off, so it is
        // disallowed. For example, kick-off then a shot straight in is disallowed; kick-off, one
        // shot that misses (ks becomes 1), then a goal counts.
        val disallowed = result.goalBy != null && ks == 0
        val didGoal = result.goalBy != null && !disallowed
        // A pass only counts when no goal was scored; attributed to the shooter.
        val isPass = result.goalBy == null && isPass(result.events, me.seat, body)
        // Every decoded shot is counted, including one whose goal is disallowed. These counts feed
        // the MAX_SHOTS limit in isFinished.
        counters[playerId] = mine + (SHOTS to ((mine[SHOTS] ?: 0) + 1))
        // The goal is credited to the seat in goalBy, which need not be the shooter's seat. The
        // tally below therefore goes to that player, not necessarily to playerId.
        val scorer = if (didGoal) state.players.first { it.seat == result.goalBy } else null
        if (scorer != null) {
            val tally = counters[scorer.id] ?: emptyMap()
            counters[scorer.id] = tally + (GOALS to ((tally[GOALS] ?: 0) + 1))
        }
        val shotEvent = GameEvent.Custom(
            SHOT_EVENT,
            buildJsonObject {
                put("playerId", playerId)
                put("piece", shot.piece)
                put("dx", shot.dxPermille)
                put("dy", shot.dyPermille)
                put("scorer", scorer?.id ?: "")
                put("pass", isPass)
                put("disallowed", disallowed)
            },
        )

        val events = mutableListOf<GameEvent>(shotEvent)
        var next = state.copy(
            counters = counters,
            custom = withKs(state.custom, if (scorer == null && !disallowed) ks + 1 else 0),
        )
        // Counters are already updated here, so the winning goal or the shot reaching MAX_SHOTS
        // ends the match. The pieces are left where they stopped rather than reset for kick-off.
        if (isFinished(next)) {
            // Final state: pieces at rest, nobody left to move.
            next = next.copy(
                pieces = piecesAt(state, result.x, result.y),
                turn = next.turn.copy(number = next.turn.number + 1),
                awaiting = Awaiting.None,
            )
            events += GameEvent.GameFinished(ranking(next))
            return StepResult.Success(next, events)
        }

        // After a goal, or a disallowed one, both teams line up for kick-off and
        // the side that did not score (or did not shoot) moves. Otherwise the
        // pieces stay where they came to rest and a pass keeps the turn.
        val next2 = when {
            scorer != null -> {
                // The conceding side is whichever player did not score. When goalBy names the
                // shooter's opponent, this is the shooter, and the turn stays with them.
                val conceding = state.players.first { it.id != scorer.id }.id
                next.copy(
                    pieces = kickoffPieces(
                        state.players.map { it.id },
                        SoccerFormations.byId(state.custom["f0"]?.jsonPrimitive?.content),
                        SoccerFormations.byId(state.custom["f1"]?.jsonPrimitive?.content),
                    ),
                ).let { it.copy(turn = TurnState(conceding, next.turn.number + 1), awaiting = Awaiting.Roll(conceding)) }
            }
            // After a disallowed goal the shooter's opponent kicks off.
            disallowed -> {
                next.copy(
                    pieces = kickoffPieces(
                        state.players.map { it.id },
                        SoccerFormations.byId(state.custom["f0"]?.jsonPrimitive?.content),
                        SoccerFormations.byId(state.custom["f1"]?.jsonPrimitive?.content),
                    ),
                ).let { it.copy(turn = TurnState(opponent.id, it.turn.number + 1), awaiting = Awaiting.Roll(opponent.id)) }
            }
            else -> {
                next.copy(pieces = piecesAt(state, result.x, result.y))
                    .let {
                        // A pass keeps the turn; otherwise the turn passes.
                        val nextPlayer = if (isPass) playerId else opponent.id
                        it.copy(turn = TurnState(nextPlayer, it.turn.number + 1), awaiting = Awaiting.Roll(nextPlayer))
                    }
            }
        }
        // Only emit TurnChanged when it actually changes (a pass keeps the turn).
        if (next2.turn.currentPlayerId != playerId) {
            events += GameEvent.TurnChanged(next2.turn.currentPlayerId, next2.turn.number)
        }
        return StepResult.Success(next2, events)
    }

    /**
     * Handle the setup-phase commands. The only command accepted is
     * [Command.ChooseOption]("cfg", team,formation,goals): it records this seat's
     * choice (the seat is derived from the applying player, never the payload).
     * When all seats are ready, the pieces are laid out for kick-off.
     */
    private fun applySetup(
        state: GameState,
        playerId: String,
        command: Command,
    ): StepResult {
        val seat = state.players.firstOrNull { it.id == playerId }?.seat
            ?: return StepResult.Failure(StepError.IllegalCommand("Unknown player"))
        if (command !is Command.ChooseOption || command.choiceId != CFG) {
            return StepResult.Failure(StepError.IllegalCommand("Match not started: pick your team first"))
        }
        // A seat commits only once; after that its choice cannot be changed.
        if (isReady(state, seat)) return StepResult.Failure(StepError.IllegalCommand("Already ready"))
        val parts = command.optionId.split(",")
        if (parts.size != 3) return StepResult.Failure(StepError.InvalidChoice("Bad setup ${command.optionId}"))
        // Because the payload is split on commas and must give exactly three parts, a team name
        // can never contain a comma. After trimming it must be 1 to 12 characters.
        val team = parts[0].trim()
            .takeIf { it.isNotEmpty() && it.length <= 12 }
            ?: return StepResult.Failure(StepError.InvalidChoice("Bad team"))
        val formation = SoccerFormations.byId(parts[1]).id
        // Only 3 or 5 are valid; anything else falls back to the 3-goal default.
        val goals = parts[2].toIntOrNull()
            ?.takeIf { it == 3 || it == 5 }
            ?: DEFAULT_GOALS
        val custom = state.custom.toMutableMap()
        custom["t$seat"] = JsonPrimitive(team)
        custom["f$seat"] = JsonPrimitive(formation)
        custom["r$seat"] = JsonPrimitive(true)
        // Only seat 0's goals choice is stored; the value parsed from seat 1's payload is dropped.
        if (seat == 0) custom["goalsToWin"] = JsonPrimitive(goals)
        var next = state.copy(custom = JsonObject(custom))
        val setupEvent = GameEvent.Custom(
            SETUP_EVENT,
            buildJsonObject {
                put("playerId", playerId)
                put("cmd", command.optionId)
            },
        )
        val events = mutableListOf<GameEvent>(setupEvent)
        // Readiness is read from the state just written.
        val allReady = state.players.indices.all { isReady(next, it) }
        if (allReady) {
            // The same mutable map is reused, so the team, formation and ready flag written above
            // are kept alongside pending = false.
            custom["pending"] = JsonPrimitive(false)
            val phase = JsonObject(custom)
            next = next.copy(
                custom = phase,
                pieces = kickoffPieces(
                    state.players.map { it.id },
                    SoccerFormations.byId(custom["f0"]?.jsonPrimitive?.content),
                    SoccerFormations.byId(custom["f1"]?.jsonPrimitive?.content),
                ),
            )
            // Announces the kick-off once every seat is ready.
            events += GameEvent.Custom(START_EVENT, buildJsonObject { })
        }
        return StepResult.Success(next, events)
    }

    override fun customAction(handler: String, params: JsonObject, ctx: RuleSetContext): StepResult =
        StepResult.Failure(StepError.IllegalCommand("No custom handlers registered: $handler"))

    override fun isFinished(state: GameState): Boolean {
        if (state.players.any { it.status is PlayerStatus.Left }) return true
        val goalsToWin = goalsToWin(state)
        if (state.players.any { goalsOf(state, it.id) >= goalsToWin }) return true
        // The total-shot cap ends the match even when nobody reaches the goal target.
        return state.players.sumOf { shotsOf(state, it.id) } >= MAX_SHOTS
    }

    /** Null = DRAW. Forfeit wins outright; otherwise most goals; level = draw. */
    fun winnerOf(state: GameState): String? {
        state.players.firstOrNull { it.status is PlayerStatus.Left }?.let { left ->
            return state.players.first { it.id != left.id }.id
        }
        // Destructuring takes the first two players; setup requires exactly two.
        val (a, b) = state.players
        return when {
            goalsOf(state, a.id) > goalsOf(state, b.id) -> a.id
            goalsOf(state, b.id) > goalsOf(state, a.id) -> b.id
            else -> null
        }
    }

    override fun winners(state: GameState): List<String> = listOfNotNull(winnerOf(state))

    override fun ranking(state: GameState): List<String> {
        val winner = winnerOf(state)
        // A draw has no winner; rank by goals so the table still orders the teams.
        return state.players.sortedWith(
            compareByDescending<PlayerState> { it.id == winner }
                .thenByDescending { it.status !is PlayerStatus.Left }
                .thenByDescending { goalsOf(state, it.id) }
                .thenBy { it.seat },
        ).map { it.id }
    }

    override fun removePlayer(state: GameState, playerId: String): StepResult {
        if (isFinished(state)) return StepResult.Failure(StepError.IllegalCommand("Game already finished"))
        val other = state.players.firstOrNull { it.id != playerId }
            ?: return StepResult.Failure(StepError.IllegalCommand("Unknown player"))
        val next = state.copy(
            players = state.players.map {
                if (it.id == playerId) it.copy(status = PlayerStatus.Left) else it
            },
            awaiting = Awaiting.None,
        )
        // The player who stays is ranked first regardless of goals. The turn is left unchanged
        // while awaiting becomes None.
        return StepResult.Success(
            next,
            listOf(GameEvent.PlayerLeft(playerId), GameEvent.GameFinished(listOf(other.id, playerId))),
        )
    }

    // --- idle ---

    override val idleTimeoutMs: Long? = IDLE_TIMEOUT_MS

    override fun idleActor(state: GameState): String = if (isPending(state))
        // During setup the idle actor is the first seat not yet ready.
        state.players.firstOrNull { !isReady(state, it.seat) }?.id ?: state.turn.currentPlayerId
    else state.turn.currentPlayerId

    override fun idleCommand(state: GameState, playerId: String, rng: Rng): Command? = if (isPending(state)) {
        // Commit the seat's stored choices, falling back to defaults.
        val seat = state.players.firstOrNull { it.id == playerId }?.seat ?: return null
        if (isReady(state, seat)) null
        else {
            // Without a stored team name the seat commits "ir". The goals sent come from
            // goalsToWin, which setup allows in 1..20. applySetup then turns anything but 3 or 5
            // into 3. For example, goals = 7 gives a commit of 7, stored as 3.
            val team = state.custom["t$seat"]?.jsonPrimitive?.content ?: "ir"
            val formation = state.custom["f$seat"]?.jsonPrimitive?.content ?: "a132"
            Command.ChooseOption(CFG, "$team,$formation,${goalsToWin(state)}")
        }
    } else if (state.turn.currentPlayerId == playerId && !isFinished(state)) {
        // An idle player simply passes the turn.
        Command.EndTurn
    } else {
        null
    }

    companion object {
        const val GAME_ID = "soccer"
        const val GOALS = "goals"
        const val SHOTS = "shots"
        const val SHOT = "shot"
        const val DEFAULT_GOALS = 3

        /** Total shots after which the match ends. */
        const val MAX_SHOTS = 120

        /** Idle timeout in milliseconds. */
        const val IDLE_TIMEOUT_MS = 20_000L

        /** Game-event type emitted when every seat is ready and the match kicks off. */
        const val START_EVENT = "soccer_start"

        /** ChooseOption id that carries the per-seat team/formation/goals setup. */
        const val CFG = "cfg"

        /** Game-event type for a shot. */
        const val SHOT_EVENT = "soccer_shot"

        /** Game-event type for a seat's team setup. */
        const val SETUP_EVENT = "soccer_setup"

        fun goalsOf(state: GameState, playerId: String): Int =
            state.counters[playerId]?.get(GOALS) ?: 0

        fun shotsOf(state: GameState, playerId: String): Int =
            state.counters[playerId]?.get(SHOTS) ?: 0

        /** Kicks taken since the last kick-off reset. */
        fun ksOf(state: GameState): Int = state.custom["ks"]?.jsonPrimitive?.intOrNull ?: 0

        /** Returns [custom] with the kick counter replaced. */
        private fun withKs(custom: JsonObject, ks: Int): JsonObject = JsonObject(custom + ("ks" to JsonPrimitive(ks)))

        fun isPending(state: GameState): Boolean = state.custom["pending"]?.jsonPrimitive?.content == "true"

        fun isReady(state: GameState, seat: Int): Boolean =
            state.custom["r$seat"]?.jsonPrimitive?.content == "true"

        fun goalsToWin(state: GameState): Int =
            state.custom["goalsToWin"]?.jsonPrimitive?.intOrNull ?: DEFAULT_GOALS

        /**
         * Body 12 is the ball. Other bodies become "d" plus the seat digit plus body % 6; for
         * example, body 7 ends in "1".
         */
        fun pieceId(body: Int): String =
            if (body == SoccerConfig.BALL) "ball" else "d${SoccerConfig.seatOf(body)}${body % SoccerConfig.PIECES_PER_TEAM}"

        /**
         * Seat and field are read as single digit characters at positions 1 and 2. This only
         * round-trips with pieceId while both stay in 0..9.
         */
        private fun bodyOf(pieceId: String): Int =
            if (pieceId == "ball") SoccerConfig.BALL
            else SoccerConfig.pieceIndex(pieceId[1] - '0', pieceId[2] - '0')

        // Piece positions are stored as "x,y" in each piece's nodeId.

        /** Positional vectors for the simulator, decoded from named pieces. */
        fun positionsOf(state: GameState): Pair<LongArray, LongArray> {
            // There are thirteen slots, indexed by body, with 12 for the ball. A body with no
            // matching piece keeps position 0,0.
            val x = LongArray(13)
            val y = LongArray(13)
            for (p in state.pieces) {
                val b = bodyOf(p.id)
                // Each nodeId must hold two comma-separated integers; toLong throws on anything
                // else.
                val (px, py) = p.nodeId.split(",").map { it.toLong() }
                x[b] = px; y[b] = py
            }
            return x to y
        }

        /** Same pieces/owners with positions updated to a simulated rest. */
        private fun piecesAt(state: GameState, x: LongArray, y: LongArray): List<PieceState> = state.pieces.map {
            val b = bodyOf(it.id)
            it.copy(nodeId = "${x[b]},${y[b]}")
        }

        /** Each seat's pieces on its formation spots, plus the ball at the centre. */
        private fun kickoffPieces(
            playerIds: List<String>,
            f0: Formation,
            f1: Formation,
        ): List<PieceState> {
            val out = ArrayList<PieceState>()
            for (seat in 0 until 2) {
                val spots = SoccerFormations.spots(if (seat == 0) f0 else f1, seat)
                for (field in spots.indices) {
                    out += PieceState(
                        id = pieceId(SoccerConfig.pieceIndex(seat, field)),
                        ownerId = playerIds[seat],
                        nodeId = "${spots[field].first},${spots[field].second}",
                    )
                }
            }
            // Integer division places the ball on the lower whole coordinate when WIDTH or LENGTH
            // is odd.
            out += PieceState("ball", "", "${SFx.WIDTH / 2L},${SFx.LENGTH / 2L}")
            return out
        }
    }
}
