/*
 * Implements the Mar o Pele rules as an immutable-state rule set: each call takes a GameState and
 * returns a copied state with events, or a failure. Setup places every piece on the board's first
 * start node. A Roll goes through applyRoll, which turns the throw into a path, expands it into
 * ActionDef steps, and runs them through ActionEngine with the board's logic and graph. finishTurn
 * then checks end nodes, game end, the extra throw on a 6 and the turn handoff. Node ids take the
 * form "n<index>", and nodeIndex relies on that form.
 */
package ir.braranix.app.shared.engine.games.maropele

import ir.braranix.app.shared.engine.action.ActionDef
import ir.braranix.app.shared.engine.action.MoveMode
import ir.braranix.app.shared.engine.core.ActionEngine
import ir.braranix.app.shared.engine.event.GameEvent
import ir.braranix.app.shared.engine.kits.TurnOrderKit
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

/**
 * Mar o Pele RuleSet — driven by the declarative board in [MaroPeleBoard].
 *
 * One piece per player, starting at the board's first start node. The current player throws a 1–6 die,
 * advances that many nodes (a throw past node 100 leaves the piece in place), and executes the actions
 * defined on the node they land on. Reaching an end node finishes the player; a 6 grants another throw.
 */
class MaroPeleRuleSet : RuleSet {
    override val gameId: String = "mar_o_pele"
    /**
     * Copied into the GameState that setup builds, alongside the caller's board version.
     */
    override val rulesVersion: Int = 2
    override val features: Set<Feature> = emptySet()

    /**
     * Player order sets seat index and turn order: the first id gets turn 1 and the first Roll.
     * Each player gets an empty counter map and one piece named "piece-<id>", so ids [a, b] give
     * pieces piece-a and piece-b. A player count outside 2..4 throws IllegalArgumentException, and
     * an empty startNodes list makes first() throw.
     */
    override fun setup(playerIds: List<String>, boardVersion: Int, config: JsonObject, rng: Rng): GameState {
        require(playerIds.size in 2..4) { "Mar o Pele requires 2 to 4 players" }
        val start = MaroPeleBoard.logic.startNodes.first()
        return GameState(
            players = playerIds.mapIndexed { idx, id -> PlayerState(id, idx) },
            pieces = playerIds.map { pid -> PieceState(id = "piece-$pid", ownerId = pid, nodeId = start) },
            turn = TurnState(currentPlayerId = playerIds.first(), number = 1),
            counters = playerIds.associateWith { emptyMap() },
            awaiting = Awaiting.Roll(playerIds.first()),
            rulesVersion = rulesVersion,
            boardVersion = boardVersion,
        )
    }

    /**
     * Offers Roll to whoever holds the turn; the Awaiting value is not consulted here.
     */
    override fun legalCommands(state: GameState, playerId: String): List<CommandSpec> {
        if (isFinished(state) || state.turn.currentPlayerId != playerId) return emptyList()
        return listOf(CommandSpec(Command.Roll, "Roll dice"))
    }

    /**
     * The finished check comes before dispatch, so even a Roll is refused once the game is over.
     */
    override fun apply(state: GameState, playerId: String, command: Command, rng: Rng): StepResult {
        if (isFinished(state)) return StepResult.Failure(StepError.IllegalCommand("Game already finished"))
        return when (command) {
            is Command.Roll -> applyRoll(state, playerId, rng)
            else -> StepResult.Failure(StepError.IllegalCommand("Unsupported command for mar o pele game"))
        }
    }

    /**
     * No handlers exist, so every call ends in IllegalCommand.
     */
    override fun customAction(handler: String, params: JsonObject, ctx: RuleSetContext): StepResult =
        StepResult.Failure(StepError.IllegalCommand("No custom handlers registered: $handler"))

    /**
     * The game ends when at most one player is still Playing. With four players, three Finished or
     * Left gives true, and so does an empty player list.
     */
    override fun isFinished(state: GameState): Boolean = state.players.count { it.status is PlayerStatus.Playing } <= 1

    /**
     * Finished players come first in ascending rank, then Playing players by node index, furthest
     * first. Left players appear nowhere. A Playing player with no piece counts as index 0.
     */
    override fun ranking(state: GameState): List<String> {
        val finished = state.players.filter { it.status is PlayerStatus.Finished }
            .sortedBy { (it.status as PlayerStatus.Finished).rank }
        val stillPlaying = state.players.filter { it.status is PlayerStatus.Playing }
            .sortedByDescending { p ->
                state.pieces.firstOrNull { it.ownerId == p.id }?.let { nodeIndex(it.nodeId) } ?: 0
            }
        return (finished + stillPlaying).map { it.id }
    }

    override fun removePlayer(state: GameState, playerId: String): StepResult {
        if (isFinished(state)) return StepResult.Failure(StepError.IllegalCommand("Game already finished"))
        // The leaver is looked up before any change, so unknown or already-Left ids fail without
        // touching state.
        val left = state.players.firstOrNull { it.id == playerId }
            ?: return StepResult.Failure(StepError.IllegalCommand("Unknown player $playerId"))
        if (left.status is PlayerStatus.Left) return StepResult.Failure(StepError.IllegalCommand("Player already left"))

        val updatedPlayers = state.players.map {
            // A Finished player keeps Finished and its rank, though its piece is still removed
            // below.
            if (it.id == playerId && it.status !is PlayerStatus.Finished) it.copy(status = PlayerStatus.Left) else it
        }
        val updatedPieces = state.pieces.filterNot { it.ownerId == playerId }
        var newState = state.copy(players = updatedPlayers, pieces = updatedPieces)
        val events = mutableListOf<GameEvent>(GameEvent.PlayerLeft(playerId))
        // If the departure leaves at most one Playing player, the game ends at once with the final
        // ranking and nothing awaited.
        if (isFinished(newState)) {
            newState = newState.copy(awaiting = Awaiting.None)
            events += GameEvent.GameFinished(ranking(newState))
        } else if (newState.turn.currentPlayerId == playerId) {
            val (next, advancedPlayers) = TurnOrderKit.advance(newState.players, playerId)
            newState = newState.copy(
                players = advancedPlayers,
                turn = TurnState(next, newState.turn.number + 1),
                awaiting = Awaiting.Roll(next),
            )
            // The event carries the turn number after the increment.
            events += GameEvent.TurnChanged(next, newState.turn.number)
        }
        return StepResult.Success(newState, events)
    }

    // --- internals ---

    private fun applyRoll(state: GameState, playerId: String, rng: Rng): StepResult {
        if (state.turn.currentPlayerId != playerId) return StepResult.Failure(StepError.NotPlayersTurn(playerId))
        // The piece is found by owner, so with one piece per player this is the roller's only
        // piece.
        val piece = state.pieces.firstOrNull { it.ownerId == playerId }
            ?: return StepResult.Failure(StepError.IllegalCommand("No piece for player $playerId"))

        val d1 = rng.nextInt(1, 7)
        // With LAST_NODE_INDEX at 100, a piece on n97 that throws 5 targets 102, so the path is
        // [n97] and nothing moves. Throwing 3 gives [n97, n100].
        val target = nodeIndex(piece.nodeId) + d1
        // Overshooting the last node leaves the piece where it is.
        val path = if (target > MaroPeleBoard.LAST_NODE_INDEX) listOf(piece.nodeId) else listOf(piece.nodeId, "n$target")
        val actions = buildActionsForPath(piece.id, playerId, path)
        // The engine runs even for an empty action list, so an overshoot still yields a Success
        // with the unchanged state.
        val res = ActionEngine.run(state, actions, MaroPeleBoard.logic, MaroPeleBoard.graph, this, rng)
        if (res is StepResult.Failure) return res

        // Any result that is not a Failure is treated as Success.
        val s = res as StepResult.Success
        val eventsWithRoll = s.events.toMutableList()
        // The roll is put at index 0 so it precedes the move and node-action events the engine
        // produced.
        eventsWithRoll.add(0, GameEvent.DiceRolled(playerId, listOf(d1)))
        return finishTurn(s.newState, eventsWithRoll, playerId, d1)
    }

    private fun finishTurn(
        afterMove: GameState,
        events: MutableList<GameEvent>,
        playerId: String,
        roll: Int,
    ): StepResult {
        // Reads the piece after node actions ran, so a move made by a node's actions decides
        // whether an end node was reached.
        val piece = afterMove.pieces.first { it.ownerId == playerId }
        var stateIn = afterMove
        if (piece.nodeId in MaroPeleBoard.logic.endNodes) {
            // Rank is one more than the count already Finished: with one finisher present, this
            // player gets rank 2.
            val rank = afterMove.players.count { it.status is PlayerStatus.Finished } + 1
            stateIn = afterMove.copy(
                players = afterMove.players.map {
                    if (it.id == playerId) it.copy(status = PlayerStatus.Finished(rank)) else it
                },
            )
            events.add(GameEvent.StatusChanged(playerId, "FINISHED", rank))
        }

        // The end check runs before the extra-throw check, so a 6 that ends the game grants no
        // further throw.
        if (isFinished(stateIn)) {
            val final = stateIn.copy(awaiting = Awaiting.None)
            events.add(GameEvent.GameFinished(ranking(final)))
            return StepResult.Success(final, events)
        }

        val extra = roll == 6
        // Status is read again because a node's actions may have changed it. A player who just
        // finished gets no extra throw.
        val isPlaying = stateIn.players.first { it.id == playerId }.status is PlayerStatus.Playing
        if (extra && isPlaying) {
            // On an extra throw the turn number and player stay the same; only awaiting is reset.
            return StepResult.Success(stateIn.copy(awaiting = Awaiting.Roll(playerId)), events)
        }

        val (next, advancedPlayers) = TurnOrderKit.advance(stateIn.players, playerId)
        val newState = stateIn.copy(
            players = advancedPlayers,
            turn = TurnState(next, stateIn.turn.number + 1),
            awaiting = Awaiting.Roll(next),
        )
        events.add(GameEvent.TurnChanged(next, newState.turn.number))
        return StepResult.Success(newState, events)
    }

    /**
     * "n42" gives 42; an id without digits after the prefix throws NumberFormatException.
     */
    private fun nodeIndex(nodeId: String): Int = nodeId.removePrefix("n").toInt()

    /**
     * A one-node path means no movement, and then the landing node's actions are skipped too.
     */
    private fun buildActionsForPath(pieceId: String, playerId: String, path: List<String>): List<ActionDef> {
        if (path.size < 2) return emptyList()
        val moveActions = (1 until path.size).map {
            ActionDef.MoveTo(pieceId, path[it], MoveMode.WALK)
        }
        val finalNodeId = path.last()
        // A target with no node definition yields the move alone.
        val nodeDef = MaroPeleBoard.logic.nodes.firstOrNull { it.id == finalNodeId }
        val nodeActions = (nodeDef?.actions ?: emptyList()).map { resolvePlaceholders(it, pieceId, playerId) }
        return moveActions + nodeActions
    }

    private fun resolvePlaceholders(action: ActionDef, pieceId: String, playerId: String): ActionDef {
        // Only the exact tokens "$PIECE" and "$PLAYER" are replaced; any other string, such as a
        // fixed player id, passes through unchanged.
        fun resolve(raw: String): String = when (raw) {
            "\$PIECE" -> pieceId
            "\$PLAYER" -> playerId
            else -> raw
        }
        // The when has no else branch, so a new ActionDef subtype stops this from compiling until
        // it gets a branch.
        return when (action) {
            is ActionDef.MoveBy -> action.copy(pieceId = resolve(action.pieceId))
            is ActionDef.MoveTo -> action.copy(pieceId = resolve(action.pieceId))
            is ActionDef.ChangeCounter -> action.copy(playerId = resolve(action.playerId))
            is ActionDef.TransferCounter -> action.copy(fromPlayerId = resolve(action.fromPlayerId), toPlayerId = resolve(action.toPlayerId))
            is ActionDef.SkipTurns -> action.copy(playerId = resolve(action.playerId))
            is ActionDef.SetStatus -> action.copy(playerId = resolve(action.playerId))
            is ActionDef.DrawCard -> action.copy(playerId = resolve(action.playerId))
            is ActionDef.GiveItem -> action.copy(playerId = resolve(action.playerId))
            is ActionDef.TakeItem -> action.copy(playerId = resolve(action.playerId))
            is ActionDef.Reveal -> action.copy(playerId = resolve(action.playerId))
            is ActionDef.RequestChoice -> action.copy(playerId = resolve(action.playerId))
            is ActionDef.Custom -> action
        }
    }
}
