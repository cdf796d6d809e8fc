/*
 * Runs a two-to-four-player dice race in which each roll walks a piece along a single-track board
 * and then feeds the landing node's actions through the shared action engine. `apply` hands a roll
 * to `applyRoll`, which walks the board, turns the path into actions, runs them, and then calls
 * `finishTurnIfNeeded` to record finishing ranks or pass the turn. Finishing ranks live in the
 * per-player counters map under `FINISHED_RANK_KEY`, next to "coins". `ranking` and `isFinished`
 * derive everything from those counters. The engine calls back into `onCardDrawn` and
 * `resolveOccupancy` for fate cards and shield blocks.
 */
package ir.braranix.app.shared.engine.games.kitsdemo

import ir.braranix.app.shared.engine.action.ActionDef
import ir.braranix.app.shared.engine.action.MoveMode
import ir.braranix.app.shared.engine.board.BoardLogic
import ir.braranix.app.shared.engine.core.ActionEngine
import ir.braranix.app.shared.engine.event.GameEvent
import ir.braranix.app.shared.engine.event.Visibility
import ir.braranix.app.shared.engine.kits.DeckKit
import ir.braranix.app.shared.engine.kits.InventoryKit
import ir.braranix.app.shared.engine.kits.TurnOrderKit
import ir.braranix.app.shared.engine.occupancy.OccupancyResolver
import ir.braranix.app.shared.engine.rng.Rng
import ir.braranix.app.shared.engine.ruleset.Command
import ir.braranix.app.shared.engine.ruleset.CommandSpec
import ir.braranix.app.shared.engine.ruleset.Feature
import ir.braranix.app.shared.engine.ruleset.RuleSet
import ir.braranix.app.shared.engine.ruleset.RuleSetContext
import ir.braranix.app.shared.engine.ruleset.StepError
import ir.braranix.app.shared.engine.ruleset.StepResult
import ir.braranix.app.shared.engine.state.Awaiting
import ir.braranix.app.shared.engine.state.DeckState
import ir.braranix.app.shared.engine.state.GameState
import ir.braranix.app.shared.engine.state.PieceState
import ir.braranix.app.shared.engine.state.PlayerState
import ir.braranix.app.shared.engine.state.TurnState

import kotlinx.serialization.json.JsonObject

/**
 * A small N-player race exercising the shared kits. A turn: roll the die,
 * walk along the board, then the landing node's actions run through the
 * shared [ActionEngine]. A player whose piece reaches an end node gets a
 * finishing rank (counter `finishedRank`); the game is finished as soon as
 * any rank has been recorded.
 */
class KitsDemoRuleSet : RuleSet {
    override val gameId: String = "kitsdemo-race"
    /**
     * `setup` copies this value into every new `GameState`, alongside the board version it
     * receives.
     */
    override val rulesVersion: Int = 1
    override val features: Set<Feature> =
        setOf(Feature.MONEY, Feature.CARDS, Feature.INVENTORY, Feature.HIDDEN)

    override fun setup(playerIds: List<String>, boardVersion: Int, config: JsonObject, rng: Rng): GameState {
        require(playerIds.size in 2..4) { "KitsDemo game requires 2 to 4 players" }
        // `first()` throws if the board declares no start node, and every piece begins on that one
        // node.
        val start = KitsDemoBoard.logic.startNodes.first()
        val fate = DeckKit.shuffled(DeckState("fate", KitsDemoBoard.FATE_CARDS), rng)
        return GameState(
            players = playerIds.mapIndexed { index, id -> PlayerState(id, seat = index) },
            pieces = playerIds.map { PieceState("piece-$it", ownerId = it, nodeId = start) },
            turn = TurnState(currentPlayerId = playerIds.first(), number = 1),
            counters = playerIds.associateWith { mapOf("coins" to 0) },
            decks = mapOf("fate" to fate),
            rulesVersion = rulesVersion,
            boardVersion = boardVersion,
        )
    }

    override fun legalCommands(state: GameState, playerId: String): List<CommandSpec> {
        // Only the current player of an unfinished game is offered anything, and the only offer is
        // a roll.
        if (isFinished(state) || state.turn.currentPlayerId != playerId) return emptyList()
        return listOf(CommandSpec(Command.Roll, "Roll dice"))
    }

    override fun apply(state: GameState, playerId: String, command: Command, rng: Rng): StepResult {
        // This check runs before command dispatch, so after the finish even a roll fails with this
        // error rather than a turn error.
        if (isFinished(state)) return StepResult.Failure(StepError.IllegalCommand("Game already finished"))
        return when (command) {
            is Command.Roll -> applyRoll(state, playerId, rng)
            else -> StepResult.Failure(StepError.IllegalCommand("Unsupported command for kitsdemo game"))
        }
    }

    override fun customAction(handler: String, params: JsonObject, ctx: RuleSetContext): StepResult =
        StepResult.Failure(StepError.IllegalCommand("No custom handlers registered: $handler"))

    override fun isFinished(state: GameState): Boolean = ranking(state).isNotEmpty()

    override fun ranking(state: GameState): List<String> =
        state.players
            .filter { (state.counters[it.id]?.get(FINISHED_RANK_KEY) ?: 0) > 0 }
            .sortedBy { state.counters[it.id]?.get(FINISHED_RANK_KEY) }
            .map { it.id }

    // A drawn fate card fires its effect straight away (no follow-up input).
    override fun onCardDrawn(state: GameState, playerId: String, deckId: String, cardId: String): List<ActionDef> {
        // Draws from any other deck produce no effects.
        if (deckId != "fate") return emptyList()
        // A player without a piece gets no effect at all, including from coin or item cards that
        // do not need the piece.
        val piece = state.pieces.firstOrNull { it.ownerId == playerId } ?: return emptyList()
        return when (cardId) {
            "SPEEDY" -> listOf(ActionDef.MoveBy(pieceId = piece.id, steps = 1))
            "GOLD" -> listOf(ActionDef.ChangeCounter(playerId = playerId, key = "coins", delta = 3))
            "TAX" -> listOf(ActionDef.ChangeCounter(playerId = playerId, key = "coins", delta = -2))
            "STUMBLE" -> listOf(ActionDef.SkipTurns(playerId = playerId, turns = 2))
            "SHIELD" -> listOf(ActionDef.GiveItem(playerId = playerId, itemId = "shield", visibility = Visibility.Public))
            else -> emptyList()
        }
    }

    // Shield ward: if the default occupancy rules would act on this arrival and
    // the arriving player holds a shield, one shield is taken instead. Without a
    // shield, or when the default rules would do nothing, this returns null.
    override fun resolveOccupancy(state: GameState, nodeId: String, arrivingPieceId: String): List<ActionDef>? {
        // An unknown piece id returns null here, the same as having no shield.
        val owner = state.pieces.firstOrNull { it.id == arrivingPieceId }?.ownerId ?: return null
        if (!InventoryKit.has(state.inventory[owner].orEmpty(), "shield")) return null
        // The default resolver is called only to see whether it would act, and its actions are
        // discarded.
        if (OccupancyResolver.onArrive(state, KitsDemoBoard.logic, nodeId, arrivingPieceId).isEmpty()) return null // nothing to block
        return listOf(ActionDef.TakeItem(playerId = owner, itemId = "shield"))
    }

    // --- internals ---

    private fun applyRoll(state: GameState, playerId: String, rng: Rng): StepResult {
        // This turn check is repeated here because `apply` itself checks only whether the game has
        // finished.
        if (state.turn.currentPlayerId != playerId) return StepResult.Failure(StepError.NotPlayersTurn(playerId))
        val piece = state.pieces.firstOrNull { it.ownerId == playerId }
            ?: return StepResult.Failure(StepError.IllegalCommand("No piece for player $playerId"))
        // The rolled value is used directly as the number of steps to attempt.
        val steps = rng.nextInt(1, 4)
        val path = walk(state, KitsDemoBoard.logic, piece.id, piece.nodeId, steps)
        val rollActions = buildActionsForPath(piece.id, playerId, path)
        // The engine receives this rule set, which lets the card and occupancy hooks above take
        // part in the run.
        val run = ActionEngine.run(state, rollActions, KitsDemoBoard.logic, KitsDemoBoard.graph, this, rng)
        if (run is StepResult.Failure) return run
        // The failure case has already returned, so this cast cannot fail and lets `run.newState`
        // and `run.events` be read.
        run as StepResult.Success
        // The roll event is placed before the engine's events, so listeners see the roll and then
        // the movement it caused.
        val merged = StepResult.Success(run.newState, listOf(GameEvent.DiceRolled(playerId, listOf(steps))) + run.events)
        return finishTurnIfNeeded(merged, playerId)
    }

    private fun finishTurnIfNeeded(result: StepResult.Success, playerId: String): StepResult {
        var state = result.newState
        val events = result.events.toMutableList()
        // An end node records a player's finishing rank the first time they
        // reach one.
        for (piece in state.pieces) {
            // All pieces are scanned, not only the roller's, so any piece that the actions left on
            // an end node is ranked.
            if (piece.nodeId in KitsDemoBoard.logic.endNodes) {
                val owner = piece.ownerId
                // This key is present only after a rank is stored, so a missing key counts as not
                // finished.
                val alreadyFinished = (state.counters[owner]?.get(FINISHED_RANK_KEY) ?: 0) != 0
                if (!alreadyFinished) {
                    // The rank is recomputed after each store. Two pieces newly on end nodes in
                    // one pass get ranks 1 and 2, in the order of `state.pieces`.
                    val rank = ranking(state).size + 1
                    val newCounters = (state.counters[owner] ?: emptyMap()) + (FINISHED_RANK_KEY to rank)
                    state = state.copy(counters = state.counters + (owner to newCounters))
                    events += GameEvent.CounterChanged(owner, FINISHED_RANK_KEY, rank, rank)
                }
            }
        }
        // Any stored rank ends the game here, so the turn is never passed on the roll that
        // produces the first finisher.
        if (isFinished(state)) {
            events += GameEvent.GameFinished(ranking(state))
            return StepResult.Success(state, events)
        }
        // While the engine leaves an input pending, the turn is not advanced and the roller stays
        // the current player.
        if (state.awaiting is Awaiting.None) {
            val (nextId, nextPlayers) = TurnOrderKit.advance(state.players, playerId)
            state = state.copy(players = nextPlayers, turn = TurnState(nextId, state.turn.number + 1))
            // This reads the incremented number from the updated state.
            events += GameEvent.TurnChanged(nextId, state.turn.number)
        }
        return StepResult.Success(state, events)
    }

    /**
     * Shared movement walker: walks up to [steps] links from [from], stopping
     * early on a fork or dead end (not exactly one neighbor) or on a node the
     * occupancy rules block. Returns [from] followed by every node stepped into.
     */
    private fun walk(state: GameState, board: BoardLogic, pieceId: String, from: String, steps: Int): List<String> {
        val path = mutableListOf(from)
        var current = from
        // `step` counts from 0, so only the final link is checked as a destination. For example,
        // with 3 steps, steps 0 and 1 are pass-through checks and step 2 is the landing check.
        repeat(steps) { step ->
            val next = KitsDemoBoard.graph.neighbors(current).singleOrNull() ?: return path
            val asDestination = step == steps - 1
            // A blocked node is not added, so the piece stops on the last free node before it.
            if (OccupancyResolver.isBlocked(state, board, next, pieceId, asDestination)) return path
            path += next
            current = next
        }
        return path
    }

    /**
     * Expands a path into executable engine actions.
     */
    private fun buildActionsForPath(pieceId: String, playerId: String, path: List<String>): List<ActionDef> {
        // A path that never left its start produces no moves and also no landing effects, even if
        // the start node has actions.
        if (path.size < 2) return emptyList()
        val out = mutableListOf<ActionDef>()
        for (i in 1 until path.size) {
            // Each node is entered by its own walk move instead of one jump to the end. For
            // example, [A, B, C] gives MoveTo B and then MoveTo C.
            out += ActionDef.MoveTo(pieceId = pieceId, nodeId = path[i], mode = MoveMode.WALK)
        }
        val endNodeId = path.last()
        val node = KitsDemoBoard.logic.nodes.firstOrNull { it.id == endNodeId }
        // Only the final node's actions run, and nodes passed through contribute nothing. An end
        // id not found among the board nodes adds no effects.
        val sinkNodeEffects = node?.actions.orEmpty().map { action ->
            resolvePlaceholders(action, pieceId, playerId)
        }
        out += sinkNodeEffects
        return out
    }

    private fun resolvePlaceholders(action: ActionDef, pieceId: String, playerId: String): ActionDef {
        // This `when` is an expression with no `else`, so every `ActionDef` subtype needs a branch
        // here. `Custom` is passed through without substitution.
        return when (action) {
            is ActionDef.MoveBy -> action.copy(pieceId = resolve(action.pieceId, pieceId, playerId))
            is ActionDef.MoveTo -> action.copy(pieceId = resolve(action.pieceId, pieceId, playerId))
            is ActionDef.ChangeCounter -> action.copy(playerId = resolve(action.playerId, pieceId, playerId))
            is ActionDef.TransferCounter -> action.copy(
                fromPlayerId = resolve(action.fromPlayerId, pieceId, playerId),
                toPlayerId = resolve(action.toPlayerId, pieceId, playerId),
            )
            is ActionDef.SkipTurns -> action.copy(playerId = resolve(action.playerId, pieceId, playerId))
            is ActionDef.SetStatus -> action.copy(playerId = resolve(action.playerId, pieceId, playerId))
            is ActionDef.DrawCard -> action.copy(
                playerId = resolve(action.playerId, pieceId, playerId),
                visibility = resolveVisibility(action.visibility, playerId),
            )
            is ActionDef.GiveItem -> action.copy(
                playerId = resolve(action.playerId, pieceId, playerId),
                visibility = resolveVisibility(action.visibility, playerId),
            )
            is ActionDef.TakeItem -> action.copy(playerId = resolve(action.playerId, pieceId, playerId))
            is ActionDef.Reveal -> action.copy(
                playerId = resolve(action.playerId, pieceId, playerId),
                visibility = resolveVisibility(action.visibility, playerId),
            )
            is ActionDef.RequestChoice -> action.copy(playerId = resolve(action.playerId, pieceId, playerId))
            is ActionDef.Custom -> action
        }
    }

    private fun resolve(raw: String, pieceId: String, playerId: String): String = when (raw) {
        "\$PIECE" -> pieceId
        "\$PLAYER" -> playerId
        else -> raw
    }

    // Visibility lists hold player ids only, so no piece id is substituted here.
    private fun resolveVisibility(visibility: Visibility, playerId: String): Visibility = when (visibility) {
        is Visibility.Private -> Visibility.Private(visibility.playerIds.map { resolve(it, "", playerId) }.toSet())
        else -> visibility
    }

    companion object {
        /**
         * Stored in each player's counters next to "coins". The values are 1-based ranks, and
         * absence means not finished.
         */
        private const val FINISHED_RANK_KEY = "finishedRank"
    }
}
