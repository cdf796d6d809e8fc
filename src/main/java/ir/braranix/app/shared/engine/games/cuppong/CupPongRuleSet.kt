package ir.braranix.app.shared.engine.games.cuppong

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
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * Cup Pong [RuleSet].
 *
 * Each player's pieces (`cup-N` on node `"rack"`) are their racked cups. The
 * current player throws at the opponent's rack: a hit removes that cup and the
 * thrower throws again, a miss passes the turn. A player who has taken 15 throws
 * passes the turn to the opponent.
 *
 * The game ends when a player leaves, a rack is empty, or both players have
 * thrown 15 times.
 */
class CupPongRuleSet : RuleSet {

    override val gameId = GAME_ID
    override val rulesVersion = 1
    override val features: Set<Feature> = emptySet()

    /**
     * Exactly two players; each gets a full rack of cups and zeroed hit/throw
     * counters. The first player throws first.
     */
    override fun setup(playerIds: List<String>, boardVersion: Int, config: JsonObject, rng: Rng): GameState {
        // Any other player count throws IllegalArgumentException.
        require(playerIds.size == 2) { "Cup Pong requires exactly 2 players" }
        val players = playerIds.mapIndexed { seat, id -> PlayerState(id = id, seat = seat) }
        val pieces = buildList {
            playerIds.forEachIndexed { seat, ownerId ->
                CupPongConfig.newRack(seat).forEach { cup ->
                    add(PieceState(id = pieceId(cup.id), ownerId = ownerId, nodeId = RACK_NODE))
                }
            }
        }
        val first = playerIds.first()
        return GameState(
            players = players,
            pieces = pieces,
            turn = TurnState(currentPlayerId = first, number = 1),
            counters = playerIds.associateWith { mapOf(HITS to 0, THROWS to 0) },
            awaiting = Awaiting.Roll(first),
            rulesVersion = rulesVersion,
            boardVersion = boardVersion,
        )
    }

    override fun legalCommands(state: GameState, playerId: String): List<CommandSpec> {
        // Only the current player gets options. Everyone gets none once the game is over.
        if (isFinished(state) || state.turn.currentPlayerId != playerId) return emptyList()
        // Every canonical throw is always offered; there is no rack-state filter.
        return CANONICAL_THROWS.map { CommandSpec(it) }
    }

    override fun apply(state: GameState, playerId: String, command: Command, rng: Rng): StepResult {
        if (isFinished(state)) return StepResult.Failure(StepError.IllegalCommand("Game already finished"))
        if (state.turn.currentPlayerId != playerId) return StepResult.Failure(StepError.NotPlayersTurn(playerId))
        val choice = command as? Command.ChooseOption
        if (choice == null || choice.choiceId != THROW) {
            return StepResult.Failure(StepError.IllegalCommand("Unsupported command for cup pong"))
        }
        // An option id the codec cannot decode is rejected as an invalid choice, not as an illegal
        // command.
        val decoded = CupPongCodec.decode(choice.optionId)
            ?: return StepResult.Failure(StepError.InvalidChoice("Bad throw ${choice.optionId}"))
        // Cup Pong is a two-player duel: the shooter always faces the OTHER player's
        // rack.
        val target = state.players.first { it.id != playerId }

        // Simulate the throw against the opponent's standing cups.
        val outcome = simulateThrow(standingCups(state, target), decoded.throwVector)
        val hitCupId = (outcome as? ThrowOutcome.Scored)?.cupId

        // On a miss the piece list is reused unchanged.
        val pieces = if (hitCupId != null) state.pieces.filterNot { it.id == pieceId(hitCupId) } else state.pieces
        val counters = state.counters.toMutableMap().also { all ->
            val mine = all[playerId] ?: emptyMap()
            // Adds one throw, plus one hit when a cup fell. For example, {hits 2, throws 5}
            // becomes {hits 3, throws 6} on a hit, or {hits 2, throws 6} on a miss.
            all[playerId] = mine + (THROWS to (mine[THROWS] ?: 0) + 1) +
                (HITS to (mine[HITS] ?: 0) + if (hitCupId != null) 1 else 0)
        }

        val payload = buildJsonObject {
            put("playerId", playerId)
            put("pull", decoded.pullPermille)
            put("aim", decoded.aimPermille)
            // startX and startZ are written only when the decoded throw carries them.
            decoded.startXPermille?.let { put("startX", it) }
            decoded.startZPermille?.let { put("startZ", it) }
            // -1 marks a miss in the event payload.
            put("cupId", hitCupId ?: -1)
        }
        val events = mutableListOf<GameEvent>(GameEvent.Custom(THROW_EVENT, payload))

        val afterThrow = state.copy(pieces = pieces, counters = counters)
        // The finish check runs before the turn is passed, so the final throw still bumps the turn
        // number but awaits nobody.
        if (isFinished(afterThrow)) {
            val done = afterThrow.copy(
                turn = afterThrow.turn.copy(number = afterThrow.turn.number + 1),
                awaiting = Awaiting.None,
            )
            events += GameEvent.GameFinished(ranking(done))
            return StepResult.Success(done, events)
        }

        // HIT → keep throwing at the opponent's rack. MISS → turn to the opponent.
        var next = if (hitCupId != null) playerId else target.id
        // A player who has already taken 15 throws passes the turn to the other player.
        if (throwsOf(afterThrow, next) >= CupPongConfig.MAX_THROWS) {
            // The turn moves to whoever is not next. This player has fewer than 15 throws, because
            // the game did not finish. So after a miss against an opponent with 15 throws, the
            // thrower goes again.
            next = state.players.first { it.id != next }.id
        }

        val after = afterThrow.copy(
            turn = TurnState(currentPlayerId = next, number = state.turn.number + 1),
            awaiting = Awaiting.Roll(next),
        )
        // A hit keeps the same thrower, so no TurnChanged is emitted for it.
        if (next != playerId) events += GameEvent.TurnChanged(next, after.turn.number)
        return StepResult.Success(after, events)
    }

    // No custom handlers are registered.
    override fun customAction(handler: String, params: JsonObject, ctx: RuleSetContext): StepResult =
        StepResult.Failure(StepError.IllegalCommand("No custom handlers registered: $handler"))

    override fun isFinished(state: GameState): Boolean {
        if (state.players.any { it.status is PlayerStatus.Left }) return true
        // A player with no cups left on the rack ends the game.
        if (state.players.any { player -> state.pieces.none { it.ownerId == player.id } }) return true
        // Both players have used all 15 throws.
        return state.players.all { throwsOf(state, it.id) >= CupPongConfig.MAX_THROWS }
    }

    /**
     * Winner by rule (not by [ranking]): a leaver loses; otherwise the player with
     * more hits wins, and equal hits is a draw (null).
     */
    fun winnerOf(state: GameState): String? {
        // A leaver's opponent wins whatever the hit counts are.
        state.players.firstOrNull { it.status is PlayerStatus.Left }?.let { left ->
            return state.players.first { it.id != left.id }.id
        }
        // Relies on the exactly-two-players rule enforced in setup.
        val (a, b) = state.players[0] to state.players[1]
        val aHits = hitsOf(state, a.id)
        val bHits = hitsOf(state, b.id)
        if (aHits > bHits) return a.id
        if (bHits > aHits) return b.id
        return null // equal hits: draw
    }

    override fun winners(state: GameState): List<String> = listOfNotNull(winnerOf(state))

    override fun ranking(state: GameState): List<String> {
        val winner = winnerOf(state)
        return state.players
            .sortedWith(
                compareByDescending<PlayerState> { it.id == winner }
                .thenByDescending { it.status !is PlayerStatus.Left }
                .thenByDescending { hitsOf(state, it.id) }
                .thenBy { it.seat },
            )
            .map { it.id }
    }

    override fun removePlayer(state: GameState, playerId: String): StepResult {
        if (isFinished(state)) return StepResult.Failure(StepError.IllegalCommand("Game already finished"))
        val remaining = state.players.firstOrNull { it.id != playerId }
            ?: return StepResult.Failure(StepError.IllegalCommand("Unknown player"))
        val players = state.players.map {
            if (it.id == playerId) it.copy(status = PlayerStatus.Left) else it
        }
        // The turn is left as it was. Awaiting None together with the Left status makes isFinished
        // true.
        val after = state.copy(players = players, awaiting = Awaiting.None)
        return StepResult.Success(
            after,
            listOf(GameEvent.PlayerLeft(playerId), GameEvent.GameFinished(listOf(remaining.id, playerId))),
        )
    }

    /**
     * Throw for an idle player: if some canonical throws score against the
     * opponent's standing cups, half the time one of those is picked; otherwise
     * any canonical throw is picked.
     */
    override fun idleCommand(state: GameState, playerId: String, rng: Rng): Command? {
        if (isFinished(state) || state.turn.currentPlayerId != playerId) return null
        val target = state.players.first { it.id != playerId }
        val standing = standingCups(state, target)
        // The throws that would score against the cups now standing. Any throw with an option id
        // the codec cannot decode is left out.
        val contests = CANONICAL_THROWS.filter { option ->
            CupPongCodec.decode(option.optionId)?.throwVector
                ?.let { simulateThrow(standing, it) is ThrowOutcome.Scored } == true
        }
        // nextInt(2) == 0 gives a one-in-two chance to choose among the scoring throws when any
        // exist.
        return if (contests.isNotEmpty() && rng.nextInt(2) == 0) rng.pick(contests) else rng.pick(CANONICAL_THROWS)
    }

    // --- helpers ----------------------------------------------------------

    /** The cups [owner] still has racked — i.e. what the OPPONENT throws at. */
    private fun standingCups(state: GameState, owner: PlayerState): List<Cup> {
        val remaining = state.pieces.filter { it.ownerId == owner.id }
            .mapNotNull { cupIdOf(it.id) }
            .toSet()
        // The cups are rebuilt from the seat's fresh rack, keeping rack order and the config's cup
        // data. Pieces whose ids do not parse are dropped.
        return CupPongConfig.newRack(owner.seat).filter { it.id in remaining }
    }

    companion object {
        const val GAME_ID = "cup_pong"
        const val THROW = "throw"
        const val THROW_EVENT = "cup_throw"

        /** Counter keys (per player). */
        const val HITS = "hits"
        const val THROWS = "throws"

        private const val RACK_NODE = "rack"

        /** The fixed throw grid: pull 300..1000 step 100 × aim -600..600 step 300. */
        private val CANONICAL_THROWS: List<Command.ChooseOption> =
            (300..1000 step 100).flatMap { pull ->
                (-600..600 step 300).map { aim -> CupPongCodec.encode(pull, aim) }
            }

        fun pieceId(cupId: Int) = "cup-$cupId"

        /**
         * "cup-7" gives 7. An id that cannot be parsed after the prefix is removed gives null.
         */
        fun cupIdOf(pieceId: String): Int? = pieceId.removePrefix("cup-").toIntOrNull()

        fun hitsOf(state: GameState, playerId: String): Int = state.counters[playerId]?.get(HITS) ?: 0

        fun throwsOf(state: GameState, playerId: String): Int = state.counters[playerId]?.get(THROWS) ?: 0
    }
}
