/*
 * Runs a list of game actions one at a time against an immutable GameState and returns the final
 * state together with every event produced. Each per-kind applier returns a triple of new state,
 * events and follow-up actions. The follow-ups are placed in front of the remaining input, so
 * chains run depth-first. A choice request ends the run early and parks the pending actions in the
 * state. Custom actions go to the RuleSet, and any failure is returned as it is, without the
 * events gathered up to that point.
 */
package ir.braranix.app.shared.engine.core

import ir.braranix.app.shared.engine.action.ActionDef
import ir.braranix.app.shared.engine.action.InsufficientPolicy
import ir.braranix.app.shared.engine.action.MoveMode
import ir.braranix.app.shared.engine.board.BoardGraph
import ir.braranix.app.shared.engine.board.BoardLogic
import ir.braranix.app.shared.engine.event.GameEvent
import ir.braranix.app.shared.engine.occupancy.OccupancyResolver
import ir.braranix.app.shared.engine.rng.Rng
import ir.braranix.app.shared.engine.ruleset.RuleSet
import ir.braranix.app.shared.engine.ruleset.RuleSetContext
import ir.braranix.app.shared.engine.ruleset.StepError
import ir.braranix.app.shared.engine.ruleset.StepResult
import ir.braranix.app.shared.engine.state.Awaiting
import ir.braranix.app.shared.engine.state.DeckState
import ir.braranix.app.shared.engine.state.GameState
import ir.braranix.app.shared.engine.state.InventoryItem
import ir.braranix.app.shared.engine.state.PlayerStatus

/**
 * Executes a sequence of [ActionDef] values against the current [GameState].
 *
 * Follow-up actions produced by an action run before the remaining input
 * actions. A choice action stops execution: it stores the remaining input
 * actions, followed by its own remaining actions, in the awaiting state.
 */
object ActionEngine {
    /**
     * Counts every action processed in one run, not how deeply chains nest: depth grows by one per
     * action, follow-ups included. So a flat list of 17 plain actions fails when it reaches the
     * 17th.
     */
    const val MAX_CHAIN_DEPTH: Int = 16

    /**
     * Run the given action list sequentially. Each action may emit follow-up
     * actions (e.g. cell-action chains); these are executed in order.
     *
     * Returns a [StepResult] — Success with the final state and all events,
     * or Failure with a [StepError.MaxChainDepthExceeded] once
     * [MAX_CHAIN_DEPTH] actions have been processed and more remain.
     */
    fun run(
        state: GameState,
        actions: List<ActionDef>,
        board: BoardLogic,
        boardGraph: BoardGraph,
        ruleSet: RuleSet,
        rng: Rng,
    ): StepResult = execute(state, actions, board, boardGraph, ruleSet, rng, depth = 0, events = emptyList())

    private fun execute(
        state: GameState,
        actions: List<ActionDef>,
        board: BoardLogic,
        boardGraph: BoardGraph,
        ruleSet: RuleSet,
        rng: Rng,
        depth: Int,
        events: List<GameEvent>,
    ): StepResult {
        // The empty check comes before the depth check, so a run of exactly 16 actions still
        // succeeds.
        if (actions.isEmpty()) return StepResult.Success(state, events)
        if (depth >= MAX_CHAIN_DEPTH) {
            // A failure carries only the error; the state and events built up so far are dropped.
            return StepResult.Failure(StepError.MaxChainDepthExceeded(depth))
        }
        val head = actions.first()
        val tail = actions.drop(1)
        val (nextState, newEvents, followUps) = when (head) {
            is ActionDef.MoveBy -> applyMoveBy(state, board, boardGraph, head)
            is ActionDef.MoveTo -> applyMoveTo(state, board, head, ruleSet)
            is ActionDef.ChangeCounter -> applyChangeCounter(state, head)
            is ActionDef.TransferCounter -> applyTransferCounter(state, head)
            is ActionDef.SkipTurns -> applySkipTurns(state, head)
            is ActionDef.SetStatus -> applySetStatus(state, head)
            is ActionDef.DrawCard -> applyDrawCard(state, head, ruleSet)
            is ActionDef.GiveItem -> applyGiveItem(state, head)
            is ActionDef.TakeItem -> applyTakeItem(state, head)
            is ActionDef.Reveal -> applyReveal(state, head)
            is ActionDef.RequestChoice -> {
                val pendingFollowUps = tail + head.remaining
                val awaiting = state.copy(
                    awaiting = Awaiting.Choice(
                        playerId = head.playerId,
                        choiceId = head.choiceId,
                        options = head.options,
                        pendingActions = pendingFollowUps,
                    ),
                )
                val awaitingEvent = GameEvent.ChoiceRequested(
                    playerId = head.playerId,
                    choiceId = head.choiceId,
                    options = head.options,
                )
                // Returns without raising depth or running anything else; the events from earlier
                // actions are kept and the choice event is added last.
                return StepResult.Success(awaiting, events + awaitingEvent)
            }
            is ActionDef.Custom -> {
                // Alias so the context's own rng property can return the outer rng
                val ctx = rng
                // The context object only exposes the outer rng. The handler's Success gives the
                // new state and events, and a custom action never adds follow-ups.
                val result = ruleSet.customAction(head.handler, head.params, object : RuleSetContext {
                    override val rng = ctx
                })
                when (result) {
                    is StepResult.Failure -> return result
                    is StepResult.Success -> Triple(result.newState, result.events, emptyList<ActionDef>())
                }
            }
        }
        return execute(nextState, followUps + tail, board, boardGraph, ruleSet, rng, depth + 1, events + newEvents)
    }

    // ----- Per-kind appliers -----

    private fun applyMoveBy(
        state: GameState,
        board: BoardLogic,
        boardGraph: BoardGraph,
        action: ActionDef.MoveBy,
    ): Triple<GameState, List<GameEvent>, List<ActionDef>> {
        // first() throws if no piece has the action's id.
        val piece = state.pieces.first { it.id == action.pieceId }
        // Blocking is tested against the state before the move, passing the moving piece's own id.
        val paths = boardGraph.pathsOfLength(
            from = piece.nodeId,
            steps = action.steps,
            isBlocked = { node -> OccupancyResolver.isBlocked(state, board, node, piece.id, false) },
        )
        // Pick the first path deterministically; the user is not asked.
        // If no path is free end at start node (wasted move)
        val chosen = paths.firstOrNull() ?: listOf(piece.nodeId)
        // When no path exists, chosen is just the start node, so the piece stays put and the
        // PieceMoved event holds a one-node path.
        val dest = chosen.last()
        val nextPieces = state.pieces.map {
            if (it.id != piece.id) it else it.copy(nodeId = dest)
        }
        val events = listOf(GameEvent.PieceMoved(piece.id, chosen, MoveMode.WALK))
        // onArrive is given the state from before the move, in which the piece still sits at its
        // origin.
        val followUps = OccupancyResolver.onArrive(state, board, dest, piece.id)
        return Triple(
            state.copy(pieces = nextPieces),
            events,
            followUps,
        )
    }

    private fun applyMoveTo(
        state: GameState,
        board: BoardLogic,
        action: ActionDef.MoveTo,
        ruleSet: RuleSet,
    ): Triple<GameState, List<GameEvent>, List<ActionDef>> {
        // As in applyMoveBy, this throws if the piece id is unknown. The piece is placed directly
        // with no path search, so the event path is only the origin and target.
        val piece = state.pieces.first { it.id == action.pieceId }
        val nextPieces = state.pieces.map {
            if (it.id != piece.id) it else it.copy(nodeId = action.nodeId)
        }
        val next = state.copy(pieces = nextPieces)
        val events = listOf(
            GameEvent.PieceMoved(piece.id, listOf(piece.nodeId, action.nodeId), action.mode),
        )
        // Any non-null result from the rule set, even an empty list, takes the place of the
        // default OccupancyResolver handling. Only null falls back to it.
        val occupancy = ruleSet.resolveOccupancy(next, action.nodeId, piece.id)
            ?: OccupancyResolver.onArrive(next, board, action.nodeId, piece.id)
        val destinationFollowUps = if (action.triggerDestination) {
            // Destination cell actions run after the occupancy follow-ups. A node id that is not
            // on the board adds nothing.
            board.nodes.firstOrNull { it.id == action.nodeId }?.actions ?: emptyList()
        } else {
            emptyList()
        }
        return Triple(
            next,
            events,
            occupancy + destinationFollowUps,
        )
    }

    private fun applyChangeCounter(
        state: GameState,
        action: ActionDef.ChangeCounter,
    ): Triple<GameState, List<GameEvent>, List<ActionDef>> {
        // A player or key with no entry reads as 0.
        val current = state.counters[action.playerId]?.get(action.key) ?: 0
        // Under any other policy the value can go negative. For example, 3 with delta -5 gives -2,
        // or 0 under CLAMP_TO_ZERO. The event reports the requested delta, not the change actually
        // applied.
        var newValue = current + action.delta
        // A negative result is clamped only under the CLAMP_TO_ZERO policy.
        if (newValue < 0 && action.onInsufficient == InsufficientPolicy.CLAMP_TO_ZERO) {
            newValue = 0
        }
        // Replaces this player's counter map with a copy that holds the new key value and keeps
        // their other keys.
        val nextCounters = state.counters +
            (action.playerId to ((state.counters[action.playerId] ?: emptyMap()) + (action.key to newValue)))
        val event = GameEvent.CounterChanged(action.playerId, action.key, action.delta, newValue)
        return Triple(state.copy(counters = nextCounters), listOf(event), emptyList())
    }

    private fun applyTransferCounter(
        state: GameState,
        action: ActionDef.TransferCounter,
    ): Triple<GameState, List<GameEvent>, List<ActionDef>> {
        // There is no clamping here, so the sender can end below zero. For example, 2 minus 5
        // gives -3.
        val fromValue = (state.counters[action.fromPlayerId]?.get(action.key) ?: 0) - action.amount
        // When sender and receiver are the same player, the receiver starts from the already
        // reduced value, so the total comes back unchanged. For example, 10 with amount 4 gives
        // from 6, then to 6 + 4 = 10. The second plus then overwrites the first entry.
        val toBase = if (action.toPlayerId == action.fromPlayerId) fromValue else (state.counters[action.toPlayerId]?.get(action.key) ?: 0)
        val toValue = toBase + action.amount
        val nextCounters = state.counters
            .plus(action.fromPlayerId to ((state.counters[action.fromPlayerId] ?: emptyMap()) + (action.key to fromValue)))
            .plus(action.toPlayerId to ((state.counters[action.toPlayerId] ?: emptyMap()) + (action.key to toValue)))
        val events = listOf(
            GameEvent.CounterChanged(action.fromPlayerId, action.key, -action.amount, fromValue),
            GameEvent.CounterChanged(action.toPlayerId, action.key, action.amount, toValue),
        )
        return Triple(state.copy(counters = nextCounters), events, emptyList())
    }

    private fun applySkipTurns(
        state: GameState,
        action: ActionDef.SkipTurns,
    ): Triple<GameState, List<GameEvent>, List<ActionDef>> {
        // Overwrites any current status, including Jailed or Left. If no player matches, the
        // players stay the same but the event is still emitted.
        val nextPlayers = state.players.map {
            if (it.id != action.playerId) it else
                it.copy(status = PlayerStatus.Skipping(action.turns))
        }
        val events = listOf(GameEvent.StatusChanged(action.playerId, "SKIPPING", action.turns))
        return Triple(state.copy(players = nextPlayers), events, emptyList())
    }

    private fun applySetStatus(
        state: GameState,
        action: ActionDef.SetStatus,
    ): Triple<GameState, List<GameEvent>, List<ActionDef>> {
        // turns is used only for the Skipping, Jailed and Finished kinds. It is still reported in
        // the event for Playing and Left.
        val newStatus = when (action.status) {
            ir.braranix.app.shared.engine.action.PlayerStatusKind.PLAYING -> PlayerStatus.Playing
            ir.braranix.app.shared.engine.action.PlayerStatusKind.SKIPPING -> PlayerStatus.Skipping(action.turns)
            ir.braranix.app.shared.engine.action.PlayerStatusKind.JAILED -> PlayerStatus.Jailed(action.turns)
            ir.braranix.app.shared.engine.action.PlayerStatusKind.LEFT -> PlayerStatus.Left
            ir.braranix.app.shared.engine.action.PlayerStatusKind.FINISHED -> PlayerStatus.Finished(action.turns)
        }
        val nextPlayers = state.players.map {
            if (it.id != action.playerId) it else it.copy(status = newStatus)
        }
        val events = listOf(GameEvent.StatusChanged(action.playerId, action.status.name, action.turns))
        return Triple(state.copy(players = nextPlayers), events, emptyList())
    }

    private fun applyDrawCard(
        state: GameState,
        action: ActionDef.DrawCard,
        ruleSet: RuleSet,
    ): Triple<GameState, List<GameEvent>, List<ActionDef>> {
        // Pull the next card id from the deck and produce an event.
        // Card-effect resolution is delegated to RuleSet.onCardDrawn.
        val deck = state.decks[action.deckId] ?: DeckState(action.deckId, emptyList())
        // An empty deck gives a null card id. The event then carries null, drop(1) leaves the deck
        // empty and no follow-ups are produced.
        val cardId = deck.cardIds.firstOrNull()
        val newDeck = deck.copy(cardIds = deck.cardIds.drop(1))
        val next = state.copy(decks = state.decks + (action.deckId to newDeck))
        val event = GameEvent.CardDrawn(action.playerId, action.deckId, cardId, action.visibility)
        val followUps = cardId?.let {
            // onCardDrawn sees the state after the card has been removed from the deck.
            ruleSet.onCardDrawn(next, action.playerId, action.deckId, it)
        } ?: emptyList()
        return Triple(next, listOf(event), followUps)
    }

    private fun applyGiveItem(
        state: GameState,
        action: ActionDef.GiveItem,
    ): Triple<GameState, List<GameEvent>, List<ActionDef>> {
        val current = state.inventory[action.playerId].orEmpty()
        // The instance id starts at the current item count and counts up until it is unused. For
        // example, a player p holding two items who gets item k first tries "p-k-2", then "p-k-3"
        // if that id is taken.
        var index = current.size
        while (current.any { it.id == "${action.playerId}-${action.itemId}-$index" }) index++
        val newItem = InventoryItem(
            id = "${action.playerId}-${action.itemId}-$index",
            itemId = action.itemId,
            visibility = action.visibility,
        )
        val next = state.copy(inventory = state.inventory + (action.playerId to (current + newItem)))
        val event = GameEvent.ItemGained(action.playerId, action.itemId, action.visibility)
        return Triple(next, listOf(event), emptyList())
    }

    private fun applyTakeItem(
        state: GameState,
        action: ActionDef.TakeItem,
    ): Triple<GameState, List<GameEvent>, List<ActionDef>> {
        val current = state.inventory[action.playerId].orEmpty()
        // Removes every held copy of that item. The ItemLost event is emitted even if the player
        // held none.
        val filtered = current.filterNot { it.itemId == action.itemId }
        val next = state.copy(inventory = state.inventory + (action.playerId to filtered))
        val event = GameEvent.ItemLost(action.playerId, action.itemId)
        return Triple(next, listOf(event), emptyList())
    }

    private fun applyReveal(
        state: GameState,
        action: ActionDef.Reveal,
    ): Triple<GameState, List<GameEvent>, List<ActionDef>> {
        // Only an event is produced; the state is returned unchanged.
        val event = GameEvent.ContentRevealed(action.playerId, action.contentRef, action.visibility)
        return Triple(state, listOf(event), emptyList())
    }
}
