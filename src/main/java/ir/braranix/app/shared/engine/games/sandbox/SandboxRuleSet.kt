/*
 * Runs a two-to-four player race on the sandbox board, with every piece starting on the board's
 * first start node. The current player rolls, the piece walks forward, and the moves plus the
 * landing node's own actions run through ActionEngine. A pending "fork1" choice is answered with
 * ChoosePath, which moves the piece one step to a neighbor of n8. After either command,
 * finishTurnIfNeeded records finish ranks in a per-player counter and passes the turn in seat
 * order, skipping finished players.
 */
package ir.braranix.app.shared.engine.games.sandbox

import ir.braranix.app.shared.engine.action.ActionDef
import ir.braranix.app.shared.engine.action.MoveMode
import ir.braranix.app.shared.engine.core.ActionEngine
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
import ir.braranix.app.shared.engine.state.TurnState

import kotlinx.serialization.json.JsonObject

/**
 * The sandbox race game. The fork at node n8 is resolved through a pending
 * {@link Awaiting.Choice} answered with {@link Command.ChoosePath}.
 */
class SandboxRuleSet : RuleSet {

    override val gameId: String = "sandbox-race"
    override val rulesVersion: Int = 1
    override val features: Set<Feature> = setOf(Feature.MONEY)

    override fun setup(
        playerIds: List<String>,
        boardVersion: Int,
        config: JsonObject,
        rng: Rng,
    ): GameState {
        // Any other player count throws IllegalArgumentException before any state is built.
        require(playerIds.size in 2..4) { "Sandbox game requires 2 to 4 players" }
        val start = SandboxBoard.logic.startNodes.first()
        // Seat equals the position in playerIds, so nextActivePlayer's seat order is the order the
        // ids were given in.
        val players = playerIds.mapIndexed { i, id -> PlayerState(id = id, seat = i) }
        // Each player owns exactly one piece, and later lookups find it by ownerId rather than by
        // this id.
        val pieces = playerIds.map { id -> PieceState(id = "piece-$id", ownerId = id, nodeId = start) }
        // Counters start with only "coins", so FINISHED_RANK_KEY is absent and reads as 0, meaning
        // not finished.
        return GameState(
            players = players,
            pieces = pieces,
            turn = TurnState(currentPlayerId = playerIds.first(), number = 1),
            counters = playerIds.associateWith { mapOf("coins" to 0) },
            rulesVersion = rulesVersion,
            boardVersion = boardVersion,
        )
    }

    override fun legalCommands(state: GameState, playerId: String): List<CommandSpec> {
        if (isFinished(state)) return emptyList()
        return when (val a = state.awaiting) {
            is Awaiting.Choice -> {
                // While a choice is pending, only the awaited player gets commands: one ChoosePath
                // per option index, so three options give indices 0, 1 and 2. Everyone else gets
                // an empty list.
                if (a.playerId != playerId) emptyList()
                else a.options.indices.map { i ->
                    CommandSpec(Command.ChoosePath(i), label = "Path ${a.options[i]}")
                }
            }
            else -> {
                // With nothing pending, only the current player may roll.
                if (state.turn.currentPlayerId != playerId) emptyList()
                else listOf(CommandSpec(Command.Roll, label = "Roll dice"))
            }
        }
    }

    override fun apply(
        state: GameState,
        playerId: String,
        command: Command,
        rng: Rng,
    ): StepResult {
        if (isFinished(state)) return StepResult.Failure(StepError.IllegalCommand("Game already finished"))
        return when (command) {
            is Command.Roll -> applyRoll(state, playerId, rng)
            is Command.ChoosePath -> applyChoosePath(state, playerId, command, rng)
            else -> StepResult.Failure(StepError.IllegalCommand("Unsupported command for sandbox game"))
        }
    }

    override fun customAction(
        handler: String,
        params: JsonObject,
        ctx: RuleSetContext,
    ): StepResult = StepResult.Failure(StepError.IllegalCommand("No custom handlers registered: $handler"))

    /**
     * This is true as soon as any one player holds a positive rank, so the first piece to reach an
     * end node ends the game.
     */
    override fun isFinished(state: GameState): Boolean {
        val finished = ranking(state)
        return finished.isNotEmpty()
    }

    /**
     * Keeps players with a positive rank and orders them by that rank. For example, ranks a=2, b=0
     * and c=1 give [c, a].
     */
    override fun ranking(state: GameState): List<String> =
        state.players
            .filter { (state.counters[it.id]?.get(FINISHED_RANK_KEY) ?: 0) > 0 }
            .sortedBy { state.counters[it.id]?.get(FINISHED_RANK_KEY) }
            .map { it.id }

    private fun applyRoll(state: GameState, playerId: String, rng: Rng): StepResult {
        // A roll is refused while any choice is pending, so that player must answer with
        // ChoosePath first.
        if (state.awaiting !is Awaiting.None) {
            return StepResult.Failure(StepError.IllegalCommand("A choice is pending"))
        }
        if (state.turn.currentPlayerId != playerId) {
            return StepResult.Failure(StepError.NotPlayersTurn(playerId))
        }
        val piece = state.pieces.firstOrNull { it.ownerId == playerId }
            ?: return StepResult.Failure(StepError.IllegalCommand("No piece for player $playerId"))

        val steps = rng.nextInt(1, 7)
        // The path includes the starting node and may be shorter than the roll if the walk reaches
        // a fork or a dead end.
        val path = walk(piece.nodeId, steps)
        val actions = buildActionsForPath(piece.id, playerId, path)
        val result = ActionEngine.run(state, actions, SandboxBoard.logic, SandboxBoard.graph, this, rng)
        // On failure the engine's result is returned unchanged, so no dice event is emitted and
        // the turn does not move.
        if (result is StepResult.Failure) return result
        val success = result as StepResult.Success
        // DiceRolled is placed ahead of the engine's events so that listeners see the roll before
        // the moves it caused.
        return finishTurnIfNeeded(
            StepResult.Success(
                success.newState,
                listOf(GameEvent.DiceRolled(playerId, listOf(steps))) + success.events,
            ),
            playerId,
        )
    }

    private fun applyChoosePath(
        state: GameState,
        playerId: String,
        cmd: Command.ChoosePath,
        rng: Rng,
    ): StepResult {
        val awaiting = state.awaiting
        // Only the awaited player can answer, and only a choice whose id is "fork1".
        if (awaiting !is Awaiting.Choice || awaiting.playerId != playerId || awaiting.choiceId != "fork1") {
            return StepResult.Failure(StepError.InvalidChoice("No pending fork choice for $playerId"))
        }
        // The index is resolved against n8's graph neighbors, not against awaiting.options. For
        // example, pathIndex 1 picks n8's second neighbor.
        val options = SandboxBoard.graph.neighbors("n8")
        val nextNodeId = options.getOrNull(cmd.pathIndex)
            ?: return StepResult.Failure(StepError.InvalidChoice("Invalid path index ${cmd.pathIndex}"))

        val piece = state.pieces.firstOrNull { it.ownerId == playerId }
            ?: return StepResult.Failure(StepError.IllegalCommand("No piece for player $playerId"))
        // The pending choice is cleared before the engine runs, so the turn passes afterwards
        // unless the new node's actions set another choice.
        val cleared = state.copy(awaiting = Awaiting.None)
        // A two-node path yields one MoveTo followed by the destination node's actions.
        val actions = buildActionsForPath(piece.id, playerId, listOf(piece.nodeId, nextNodeId))
        val result = ActionEngine.run(cleared, actions, SandboxBoard.logic, SandboxBoard.graph, this, rng)
        if (result is StepResult.Failure) return result
        return finishTurnIfNeeded(result as StepResult.Success, playerId)
    }

    /**
     * Adds ranks for newly finished players, then either ends the game or advances the turn,
     * appending an event for each change.
     */
    private fun finishTurnIfNeeded(result: StepResult.Success, playerId: String): StepResult {
        var finishedState = result.newState
        val extraEvents = result.events.toMutableList()

        // Rank newly finished players.
        for (piece in finishedState.pieces) {
            if (piece.nodeId in SandboxBoard.logic.endNodes) {
                val existing = finishedState.counters[piece.ownerId]?.get(FINISHED_RANK_KEY) ?: 0
                // A rank of 0 means the player has not finished yet, so each player is ranked at
                // most once.
                if (existing == 0) {
                    // Recompute actual rank: players already finished + this one.
                    val rank = ranking(finishedState).size + 1
                    val current = finishedState.counters[piece.ownerId] ?: emptyMap()
                    val newCounters = current + (FINISHED_RANK_KEY to rank)
                    finishedState = finishedState.copy(
                        counters = finishedState.counters + (piece.ownerId to newCounters),
                    )
                    extraEvents.add(GameEvent.CounterChanged(piece.ownerId, FINISHED_RANK_KEY, rank, rank))
                }
            }
        }
        // Once the game is finished, the turn is not advanced and GameFinished carries the final
        // order.
        if (isFinished(finishedState)) {
            extraEvents.add(GameEvent.GameFinished(ranking(finishedState)))
            return StepResult.Success(finishedState, extraEvents)
        }
        // The turn only passes on when no choice is pending.
        if (finishedState.awaiting is Awaiting.None) {
            // The turn number rises only here, so an unanswered choice keeps the same turn number.
            val nextPlayer = nextActivePlayer(finishedState, playerId)
            finishedState = finishedState.copy(
                turn = TurnState(currentPlayerId = nextPlayer, number = finishedState.turn.number + 1),
            )
            extraEvents.add(GameEvent.TurnChanged(nextPlayer, finishedState.turn.number))
        }
        return StepResult.Success(finishedState, extraEvents)
    }

    /**
     * Walks forward in seat order and wraps around, returning the first player without a positive
     * rank. For example, with seats 0 to 2 and the current player at seat 2, offset 1 checks seat
     * 0. If every other player has finished, offset equal to the size lands back on the current
     * player.
     */
    private fun nextActivePlayer(state: GameState, currentPlayerId: String): String {
        val order = state.players.sortedBy { it.seat }
        val idx = order.indexOfFirst { it.id == currentPlayerId }
        for (offset in 1..order.size) {
            val candidate = order[(idx + offset) % order.size]
            val rank = state.counters[candidate.id]?.get(FINISHED_RANK_KEY) ?: 0
            if (rank <= 0) return candidate.id
        }
        return currentPlayerId
    }

    /** Walks up to {@code steps} nodes forward, stopping at any node without exactly one neighbor. */
    private fun walk(from: String, steps: Int): List<String> {
        var current = from
        val path = mutableListOf(from)
        // A node with zero neighbors or more than one stops the walk early. For example, a roll of
        // 5 taken one node before a fork yields [start, fork].
        repeat(steps) {
            val neighbors = SandboxBoard.graph.neighbors(current)
            if (neighbors.size != 1) return path
            current = neighbors.first()
            path.add(current)
        }
        return path
    }

    /**
     * Expands an ordered list of nodes into one {@link ActionDef.MoveTo} per entered node,
     * followed by the final node's own actions with their placeholders resolved.
     */
    private fun buildActionsForPath(
        pieceId: String,
        playerId: String,
        path: List<String>,
    ): List<ActionDef> {
        // A path with only its starting node produces no moves and none of that node's actions, so
        // the engine gets an empty list.
        if (path.size < 2) return emptyList()
        val moves = (1 until path.size).map { i -> ActionDef.MoveTo(pieceId, path[i], MoveMode.WALK) as ActionDef }
        val finalNodeId = path.last()
        val finalNode = SandboxBoard.logic.nodes.firstOrNull { it.id == finalNodeId }
        // Only the final node's actions run; nodes passed on the way contribute nothing but their
        // MoveTo. A node id missing from the logic adds no actions.
        val blocks = (finalNode?.actions ?: emptyList()).map { resolvePlaceholders(it, pieceId, playerId) }
        return moves + blocks
    }

    /**
     * Rewrites the id fields of each action type through resolve, while Custom actions pass
     * through as they are.
     */
    private fun resolvePlaceholders(action: ActionDef, pieceId: String, playerId: String): ActionDef =
        when (action) {
            is ActionDef.MoveBy -> action.copy(pieceId = resolve(action.pieceId, pieceId, playerId))
            is ActionDef.MoveTo -> action.copy(pieceId = resolve(action.pieceId, pieceId, playerId))
            is ActionDef.ChangeCounter -> action.copy(playerId = resolve(action.playerId, pieceId, playerId))
            is ActionDef.TransferCounter -> action.copy(
                fromPlayerId = resolve(action.fromPlayerId, pieceId, playerId),
                toPlayerId = resolve(action.toPlayerId, pieceId, playerId),
            )
            is ActionDef.SkipTurns -> action.copy(playerId = resolve(action.playerId, pieceId, playerId))
            is ActionDef.SetStatus -> action.copy(playerId = resolve(action.playerId, pieceId, playerId))
            is ActionDef.DrawCard -> action.copy(playerId = resolve(action.playerId, pieceId, playerId))
            is ActionDef.GiveItem -> action.copy(playerId = resolve(action.playerId, pieceId, playerId))
            is ActionDef.TakeItem -> action.copy(playerId = resolve(action.playerId, pieceId, playerId))
            is ActionDef.Reveal -> action.copy(playerId = resolve(action.playerId, pieceId, playerId))
            is ActionDef.RequestChoice -> action.copy(playerId = resolve(action.playerId, pieceId, playerId))
            is ActionDef.Custom -> action
        }

    /**
     * The literal tokens $PIECE and $PLAYER become the moving piece's and player's ids, and any
     * other value is kept as a fixed id.
     */
    private fun resolve(raw: String, pieceId: String, playerId: String): String = when (raw) {
        "\$PIECE" -> pieceId
        "\$PLAYER" -> playerId
        else -> raw
    }

    companion object {
        /**
         * This counter key holds a player's finishing place, starting at 1, and 0 or absent means
         * still racing.
         */
        private const val FINISHED_RANK_KEY = "finishedRank"
    }
}
