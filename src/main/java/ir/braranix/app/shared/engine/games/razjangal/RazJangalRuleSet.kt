/*
 * Runs a two-to-six-player treasure hunt: players walk pieces from n0 using two dice, privately
 * see the treasure under each TREE node they land on, and at gate node n57 may name the tree
 * hiding the current target. Progress is kept in GameState.custom as JSON (target, per-player
 * found lists, pending roll, gate flag) and in a hidden tree-to-treasure deck plus a target deck.
 * A turn is Roll, then one ChoosePath per unused die, with a declaration or skip if the gate is
 * reached, before finishTurn passes play by seat. legalCommands, applyChooseMove and
 * pendingMoveOptions rebuild the same moveOptions list, so a ChoosePath index names one move in
 * each.
 */
package ir.braranix.app.shared.engine.games.razjangal

import ir.braranix.app.shared.engine.action.ActionDef
import ir.braranix.app.shared.engine.action.MoveMode
import ir.braranix.app.shared.engine.core.ActionEngine
import ir.braranix.app.shared.engine.event.GameEvent
import ir.braranix.app.shared.engine.event.Visibility
import ir.braranix.app.shared.engine.kits.DeckKit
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
import ir.braranix.app.shared.engine.state.PlayerStatus
import ir.braranix.app.shared.engine.state.TurnState

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

private const val DECLARE_CHOICE_ID = "declareTreasure"

class RazJangalRuleSet : RuleSet {
    override val gameId: String = "raz_jangal"
    override val rulesVersion: Int = 1
    override val features: Set<Feature> = setOf(Feature.CARDS, Feature.HIDDEN)

    /**
     * Builds the opening state: every piece on n0, seat order taken from playerIds, and the first
     * id to move as turn 1. Tree nodes are sorted before pairing, so the map is laid out in a
     * fixed node order and only the treasure order comes from rng.
     */
    override fun setup(playerIds: List<String>, boardVersion: Int, config: JsonObject, rng: Rng): GameState {
        require(playerIds.size in 2..6) { "Raz-e Jangal requires 2 to 6 players" }

        val treasures = (1..TREASURE_COUNT).map { "treasure-$it" }
        val treeNodes = RazJangalBoard.treeNodes.sorted()
        // The map pairs each tree with one treasure, so the board's TREE count must equal
        // TREASURE_COUNT; setup fails otherwise.
        require(treeNodes.size == TREASURE_COUNT) { "Board must declare exactly $TREASURE_COUNT TREE nodes" }

        val shuffledTreasures = rng.shuffled(treasures)
        // Each card is a "node:treasure" string, read back by treasureUnderTree.
        val treasureMap = DeckState(
            id = TREASURE_MAP_DECK_ID,
            cardIds = treeNodes.mapIndexed { index, treeNode ->
                encodeTreasureMapEntry(treeNode, shuffledTreasures[index])
            },
        ) // Hidden map: each tree node holds exactly one treasure.

        val targetDeck = DeckKit.shuffled(DeckState(id = TARGET_DECK_ID, cardIds = treasures), rng)
        // The first target is drawn at once and put on the discard pile; requireNotNull cannot
        // fail here because the deck was just filled with every treasure.
        val (firstTarget, afterFirstDraw) = DeckKit.draw(targetDeck)
        val currentTarget = requireNotNull(firstTarget)
        val targetDeckState = afterFirstDraw.copy(discardIds = afterFirstDraw.discardIds + currentTarget)

        return GameState(
            players = playerIds.mapIndexed { index, playerId -> PlayerState(id = playerId, seat = index) },
            pieces = playerIds.map { playerId -> PieceState(id = "piece-$playerId", ownerId = playerId, nodeId = "n0") },
            turn = TurnState(currentPlayerId = playerIds.first(), number = 1),
            counters = playerIds.associateWith { mapOf(TREASURES_FOUND_KEY to 0) },
            decks = mapOf(
                TREASURE_MAP_DECK_ID to treasureMap,
                TARGET_DECK_ID to targetDeckState,
            ),
            custom = JsonObject(
                mapOf(
                    CURRENT_TARGET_KEY to JsonPrimitive(currentTarget),
                    FOUND_KEY to JsonObject(playerIds.associateWith { JsonArray(emptyList()) }),
                ),
            ),
            rulesVersion = rulesVersion,
            boardVersion = boardVersion,
        )
    }

    /**
     * Offers one kind of command per state, checked in priority order: the gate decision (one
     * declaration per TREE node plus a skip), then a ChoosePath per move option, then Roll.
     * Players not on turn, without a piece, or in a finished game get nothing.
     */
    override fun legalCommands(state: GameState, playerId: String): List<CommandSpec> {
        if (isFinished(state)) return emptyList()
        if (state.turn.currentPlayerId != playerId) return emptyList()
        val roll = pendingRoll(state)
        val piece = state.pieces.firstOrNull { it.ownerId == playerId }
            ?: return emptyList()

        if (gateDecisionPending(state)) {
            return RazJangalBoard.treeNodes.map { treeNode ->
                CommandSpec(
                    command = Command.ChooseOption(choiceId = "declareTreasure", optionId = treeNode),
                    label = "Declare $treeNode",
                )
            } + CommandSpec(
                command = Command.ChooseOption(choiceId = "declareTreasure", optionId = GATE_SKIP_OPTION_ID),
                label = "Skip guessing",
            )
        }
        // Each ChoosePath carries its position in moveOptions; applyChooseMove rebuilds the same
        // list from the same roll and node, so the index stays valid while the state is unchanged.
        if (roll != null) {
            return moveOptions(roll, piece.nodeId).mapIndexed { pathIndex, option ->
                CommandSpec(
                    command = Command.ChoosePath(pathIndex),
                    label = describeOption(option),
                )
            }
        }
        return listOf(CommandSpec(command = Command.Roll, label = "Roll two dice"))
    }

    /**
     * Checks game and turn, then routes the command. While the gate flag is set only ChooseOption
     * gets through, so a remaining die cannot be spent before the declaration; under the
     * declareTreasure choice the option "skip" clears the gate and any other option is treated as
     * a tree node id.
     */
    override fun apply(state: GameState, playerId: String, command: Command, rng: Rng): StepResult {
        if (isFinished(state)) return StepResult.Failure(StepError.IllegalCommand("Game already finished"))
        if (state.turn.currentPlayerId != playerId) return StepResult.Failure(StepError.NotPlayersTurn(playerId))
        if (gateDecisionPending(state) && command !is Command.ChooseOption) {
            return StepResult.Failure(StepError.IllegalCommand("Declare a tree or skip before continuing"))
        }

        return when (command) {
            is Command.Roll -> applyRoll(state, playerId, rng)
            is Command.ChoosePath -> applyChooseMove(state, playerId, command, rng)
            is Command.ChooseOption -> when (command.choiceId) {
                "declareTreasure" -> {
                    if (command.optionId == GATE_SKIP_OPTION_ID) applySkipGuess(state, playerId)
                    else applyDeclareTreasure(state, playerId, command.optionId, rng)
                }
                else -> StepResult.Failure(StepError.IllegalCommand("Unknown choice ${command.choiceId}"))
            }
            else -> StepResult.Failure(StepError.IllegalCommand("Unsupported command for raz-e jangal game"))
        }
    }

    /**
     * Marks the leaver Left and removes their piece; the player entry stays so seat order still
     * resolves. If one active player is left, that player gets finishedRank 1 and the game ends;
     * no rank existed before (isFinished would have rejected the call), so ranking then lists only
     * the survivor.
     */
    override fun removePlayer(state: GameState, playerId: String): StepResult {
        if (isFinished(state)) return StepResult.Failure(StepError.IllegalCommand("Game already finished"))
        val leaving = state.players.firstOrNull { it.id == playerId }
            ?: return StepResult.Failure(StepError.IllegalCommand("Unknown player $playerId"))
        if (leaving.status is PlayerStatus.Left) {
            return StepResult.Failure(StepError.IllegalCommand("Player already left"))
        }

        var nextState = state.copy(
            players = state.players.map { p -> if (p.id == playerId) p.copy(status = PlayerStatus.Left) else p },
            pieces = state.pieces.filterNot { it.ownerId == playerId }, // Remove the departing player's token.
        )
        val events = mutableListOf<GameEvent>(GameEvent.PlayerLeft(playerId))

        val remaining = nextState.players.filter { isActive(nextState, it) } // A single remaining active player wins.
        if (remaining.size == 1) {
            val survivorId = remaining.single().id
            val survivorCounters = (nextState.counters[survivorId].orEmpty() + (FINISHED_RANK_KEY to 1))
            nextState = nextState.copy(counters = nextState.counters + (survivorId to survivorCounters))
            events += GameEvent.CounterChanged(survivorId, FINISHED_RANK_KEY, 1, 1)
            events += GameEvent.GameFinished(ranking(nextState))
        } else if (remaining.isNotEmpty() && nextState.turn.currentPlayerId == playerId) {
            // Play passes only when the leaver held the turn, searching from the leaver's own
            // seat; the pending roll and gate flag belonged to that turn and are dropped. Example:
            // seats A, B, C with B leaving on turn gives C, or A if C has left or finished.
            val nextPlayerId = nextActivePlayer(nextState, currentPlayerId = playerId)
            nextState = nextState.copy(
                turn = TurnState(nextPlayerId, nextState.turn.number + 1),
                awaiting = Awaiting.None,
                custom = JsonObject(nextState.custom - PENDING_ROLL_KEY - GATE_DECISION_KEY),
            )
            events += GameEvent.TurnChanged(nextPlayerId, nextState.turn.number)
        }
        return StepResult.Success(nextState, events)
    }

    /**
     * Active means not Left and not yet ranked; a missing counter counts as rank 0.
     */
    private fun isActive(state: GameState, player: PlayerState): Boolean =
        player.status !is PlayerStatus.Left &&
            (state.counters[player.id]?.get(FINISHED_RANK_KEY) ?: 0) == 0

    override fun customAction(handler: String, params: JsonObject, ctx: RuleSetContext): StepResult =
        StepResult.Failure(StepError.IllegalCommand("No custom handlers registered: $handler"))

    /**
     * Any ranked player ends the game, so the first player to reach WINNING_TREASURE_COUNT ends it
     * for everyone.
     */
    override fun isFinished(state: GameState): Boolean = ranking(state).isNotEmpty()

    /**
     * Lists ranked players only, lowest rank first, so the list is empty while the game runs.
     */
    override fun ranking(state: GameState): List<String> =
        state.players
            .filter { (state.counters[it.id]?.get(FINISHED_RANK_KEY) ?: 0) > 0 }
            .sortedBy { state.counters[it.id]?.get(FINISHED_RANK_KEY) }
            .map { it.id }

    /**
     * Only one roll may be pending; the new roll starts with no die used and keeps the turn with
     * this player until ChoosePath spends it.
     */
    private fun applyRoll(state: GameState, playerId: String, rng: Rng): StepResult {
        if (pendingRoll(state) != null) {
            return StepResult.Failure(StepError.IllegalCommand("A roll is already pending; choose a move first"))
        }
        val d1 = rng.nextInt(1, 7)
        val d2 = rng.nextInt(1, 7)
        val nextState = state.copy(
            custom = JsonObject(state.custom + (PENDING_ROLL_KEY to encodeRoll(PendingRoll(d1, d2, emptySet())))),
        )
        return StepResult.Success(nextState, listOf(GameEvent.DiceRolled(playerId, listOf(d1, d2))))
    }

    /**
     * Resolves one die: the index is looked up in a fresh moveOptions list, the engine walks the
     * piece to the landing node, then this method marks the die used, sets the gate flag at n57,
     * rewrites the move event path, captures opponents and reveals a landed-on tree.
     */
    private fun applyChooseMove(state: GameState, playerId: String, command: Command.ChoosePath, rng: Rng): StepResult {
        val roll = pendingRoll(state)
            ?: return StepResult.Failure(StepError.IllegalCommand("No pending roll to resolve"))
        val piece = state.pieces.firstOrNull { it.ownerId == playerId }
            ?: return StepResult.Failure(StepError.IllegalCommand("No piece for player $playerId"))
        val option = moveOptions(roll, piece.nodeId).getOrNull(command.pathIndex)
            ?: return StepResult.Failure(StepError.InvalidChoice("Chosen path does not match the pending roll"))

        val landingNode = option.landing
        val move = ActionDef.MoveTo(pieceId = piece.id, nodeId = landingNode, mode = MoveMode.WALK)
        // Only the landing node is checked, so trees passed on the way reveal nothing; first()
        // throws if the landing node is missing from the board logic.
        val treeLandings = listOf(landingNode)
            .filter { nodeId -> RazJangalBoard.logic.nodes.first { it.id == nodeId }.type == "TREE" }
        // n0 is the shared start, so pieces there are never captured.
        val captureNodes = listOf(landingNode).filter { it != "n0" }

        val moved = ActionEngine.run(
            state = state,
            actions = listOf(move),
            board = RazJangalBoard.logic,
            boardGraph = RazJangalBoard.graph,
            ruleSet = this,
            rng = rng,
        )
        // On engine failure the step fails as a whole and the pending roll is left as it was.
        if (moved is StepResult.Failure) return moved

        val (stateAfterMove, movedEvents) = moved as StepResult.Success
        val remainingIndices = roll.used + option.dieIndex
        // Spent only when both indices are used. Example: roll 3 and 5, die 1 used gives used {1},
        // leaving (0, 3). Doubles 4 and 4 first offer only die 0, since remaining drops the
        // repeated value; afterwards used {0} still leaves (1, 4), so doubles also give two moves.
        val rollIsSpent = PendingRoll(roll.d1, roll.d2, remainingIndices).remaining.isEmpty()
        var nextState = stateAfterMove.copy(
            custom = if (rollIsSpent) {
                JsonObject(stateAfterMove.custom - PENDING_ROLL_KEY)
            } else {
                JsonObject(stateAfterMove.custom + (PENDING_ROLL_KEY to encodeRoll(PendingRoll(roll.d1, roll.d2, remainingIndices))))
            },
        )
        // The flag is set even when a die remains; apply then blocks further moves until a
        // declaration or skip.
        if (landingNode == "n57") {
            // Reaching the castle gate opens a treasure declaration before the turn can end.
            nextState = nextState.copy(custom = JsonObject(nextState.custom + (GATE_DECISION_KEY to JsonPrimitive(true))))
        }

        val events = movedEvents.toMutableList()
        // The engine's event for this piece is rewritten to keep the engine's first node and
        // continue through the chosen walk, so watchers see every stepped node instead of the path
        // the engine reported.
        events.replaceAll { event ->
            if (event is GameEvent.PieceMoved && event.pieceId == piece.id) {
                event.copy(path = listOf(event.path.first()) + option.path)
            } else event
        }

        // Send any opponent on the landing node back to the start.
        for (node in captureNodes.toSet()) {
            // Captures read the state after the engine move; each victim gets its own
            // PieceCaptured event.
            val occupants = nextState.pieces.filter { it.ownerId != playerId && it.nodeId == node }
            for (victim in occupants) {
                nextState = nextState.copy(
                    pieces = nextState.pieces.map { if (it.id == victim.id) it.copy(nodeId = "n0") else it },
                )
                events += GameEvent.PieceCaptured(victim.id, piece.id, "n0", Visibility.Public)
            }
        }

        // Landing on a TREE privately shows the player the treasure hidden under it.
        for (treeNode in treeLandings) {
            val treasureId = treasureUnderTree(nextState, treeNode)
            events += GameEvent.Custom(
                type = "TreeVisited",
                payload = JsonObject(
                    mapOf(
                        "treeNodeId" to JsonPrimitive(treeNode),
                        "treasureId" to JsonPrimitive(treasureId),
                    ),
                ),
                visibility = Visibility.Private(setOf(playerId)),
            )
        }

        val result = StepResult.Success(nextState, events)
        // The turn passes only when both dice are spent and the piece is not waiting at the gate;
        // otherwise the same player continues with the other die or the gate decision.
        return if (rollIsSpent && landingNode != "n57") finishTurn(result, playerId) else result
    }

    /**
     * Skipping clears the gate flag; if a die is still unused the player keeps the turn to spend
     * it, otherwise the turn ends.
     */
    private fun applySkipGuess(state: GameState, playerId: String): StepResult {
        if (!gateDecisionPending(state)) {
            return StepResult.Failure(StepError.IllegalCommand("Nothing to skip"))
        }
        val cleared = state.copy(custom = JsonObject(state.custom - GATE_DECISION_KEY))
        val result = StepResult.Success(cleared, emptyList())
        return if (pendingRoll(cleared) == null) finishTurn(result, playerId) else result
    }

    /**
     * Only the presence of the key matters, not its value.
     */
    private fun gateDecisionPending(state: GameState): Boolean =
        state.custom[GATE_DECISION_KEY] != null

    /**
     * Compares the named tree's treasure with the current target, which is shared by all players.
     * A correct call records the treasure, moves the target on and may rank the player; a wrong
     * one sends the piece back to n0. Either way any unused die is dropped and the turn ends.
     */
    private fun applyDeclareTreasure(state: GameState, playerId: String, treeNodeId: String, rng: Rng): StepResult {
        val piece = state.pieces.firstOrNull { it.ownerId == playerId }
            ?: return StepResult.Failure(StepError.IllegalCommand("No piece for player $playerId"))
        if (piece.nodeId != "n57" || !gateDecisionPending(state)) {
            return StepResult.Failure(StepError.IllegalCommand("Must be at the castle gate to declare a treasure"))
        }
        if (treeNodeId !in RazJangalBoard.treeNodes) {
            return StepResult.Failure(StepError.IllegalCommand("Unknown tree node $treeNodeId"))
        }

        val declaredTreasure = currentTarget(state)
        val actualTreasure = treasureUnderTree(state, treeNodeId)
        val success = actualTreasure == declaredTreasure
        var nextState = state.copy(custom = JsonObject(state.custom - GATE_DECISION_KEY - PENDING_ROLL_KEY)) // Any declaration ends movement for this turn.
        val events = mutableListOf<GameEvent>()

        if (success) {
            // The target deck reuses its discards, so a treasure this player already found can be
            // the target again; naming it scores nothing new but still moves the target on.
            if (declaredTreasure !in foundFor(nextState, playerId)) {
                val found = foundFor(nextState, playerId) + declaredTreasure
                nextState = nextState.copy(custom = setFound(nextState.custom, playerId, found))
                // The counter is set to the list size, e.g. a second new treasure gives
                // treasuresFound 2 with delta 1.
                val count = found.size
                nextState = nextState.copy(counters = nextState.counters + (playerId to (nextState.counters[playerId].orEmpty() + (TREASURES_FOUND_KEY to count))))
                events += GameEvent.CounterChanged(playerId, TREASURES_FOUND_KEY, delta = 1, newValue = count)
            }

            val targetDeck = nextState.decks.getValue(TARGET_DECK_ID)
            // The declared treasure goes on the discard pile before the draw, so it can return
            // after a reshuffle.
            val (drawnTarget, deckAfterDraw) = DeckKit.draw(targetDeck.copy(discardIds = targetDeck.discardIds + declaredTreasure))
            // When the draw pile gives nothing, the discards are reshuffled and drawn from.
            val (nextTarget, deckAfterRefill) = if (drawnTarget != null) {
                drawnTarget to deckAfterDraw
            } else {
                val reshuffled = DeckKit.reshuffleDiscard(deckAfterDraw, rng) // An empty draw pile is refilled from the discards.
                DeckKit.draw(reshuffled)
            }
            requireNotNull(nextTarget) { "Target deck must never be fully empty" }
            nextState = nextState.copy(
                decks = nextState.decks + (TARGET_DECK_ID to deckAfterRefill),
                custom = JsonObject(
                    nextState.custom + (CURRENT_TARGET_KEY to JsonPrimitive(nextTarget)),
                ),
            )
            events += GameEvent.Custom(
                type = "TreasureDeclared",
                payload = JsonObject(
                    mapOf(
                        "playerId" to JsonPrimitive(playerId),
                        "treeNodeId" to JsonPrimitive(treeNodeId),
                        "treasureId" to JsonPrimitive(declaredTreasure),
                        "success" to JsonPrimitive(true),
                    ),
                ),
                visibility = Visibility.Public,
            )
            events += GameEvent.CardDrawn(playerId, TARGET_DECK_ID, nextTarget, visibility = Visibility.Public)

            // The rank is one more than the players already ranked; apply rejects commands once
            // anyone is ranked, so this is 1 here.
            if (foundFor(nextState, playerId).size >= WINNING_TREASURE_COUNT) {
                val rank = ranking(nextState).size + 1
                nextState = nextState.copy(counters = nextState.counters + (playerId to (nextState.counters[playerId].orEmpty() + (FINISHED_RANK_KEY to rank))))
                events += GameEvent.CounterChanged(playerId, FINISHED_RANK_KEY, delta = rank, newValue = rank)
            }
        } else {
            val movedPiece = piece.copy(nodeId = "n0") // A wrong declaration sends the guessing piece back to the start.
            nextState = nextState.copy(
                pieces = nextState.pieces.map { if (it.id == piece.id) movedPiece else it },
            )
            // Unlike the success payload, no treasureId is published, so a miss shows nothing of
            // the map.
            events += GameEvent.Custom(
                type = "TreasureDeclared",
                payload = JsonObject(
                    mapOf(
                        "playerId" to JsonPrimitive(playerId),
                        "treeNodeId" to JsonPrimitive(treeNodeId),
                        "success" to JsonPrimitive(false),
                    ),
                ),
                visibility = Visibility.Public,
            )
            events += GameEvent.PieceMoved(
                pieceId = piece.id,
                path = listOf(piece.nodeId, "n0"),
                mode = MoveMode.WALK,
                visibility = Visibility.Public,
            )
        }

        return finishTurn(StepResult.Success(nextState, events), playerId)
    }

    /**
     * Ends a turn in order: a finished game emits GameFinished and keeps the turn; engine input
     * still awaited holds the turn with this player; otherwise play goes to the next active seat
     * and the turn number rises by one.
     */
    private fun finishTurn(result: StepResult.Success, playerId: String): StepResult {
        var nextState = result.newState
        val events = result.events.toMutableList()
        if (isFinished(nextState)) {
            events += GameEvent.GameFinished(ranking(nextState))
            return StepResult.Success(nextState, events)
        }

        if (nextState.awaiting !is Awaiting.None) return StepResult.Success(nextState, events) // The turn does not pass while input is awaited.
        val nextPlayerId = nextActivePlayer(nextState, playerId)
        nextState = nextState.copy(turn = TurnState(nextPlayerId, nextState.turn.number + 1))
        events += GameEvent.TurnChanged(nextPlayerId, nextState.turn.number)
        return StepResult.Success(nextState, events)
    }

    /**
     * Walks seats in ascending order from the one after currentPlayerId, wrapping round; offset
     * ordered.size comes back to the current player, so they keep the turn when they are the only
     * active one. Example: seats A, B, C with C current checks A, then B, then C.
     */
    private fun nextActivePlayer(state: GameState, currentPlayerId: String): String {
        val ordered = state.players.sortedBy { it.seat }
        // If currentPlayerId is not among the players, index is -1 and the search starts at the
        // lowest seat.
        val index = ordered.indexOfFirst { it.id == currentPlayerId }
        for (offset in 1..ordered.size) {
            val candidate = ordered[(index + offset) % ordered.size]
            if (isActive(state, candidate)) return candidate.id
        }
        // Reached only when nobody, the current player included, is active.
        return currentPlayerId
    }

    /** UI helper: landing node of every legal ChoosePath. */
    fun pendingMoveDestinations(state: GameState, playerId: String): List<Pair<Command.ChoosePath, String>> =
        pendingMovePaths(state, playerId).map { (command, path) -> command to path.last() }

    /** UI helper: path shown for every legal ChoosePath, consisting of its landing node only. */
    fun pendingMovePaths(state: GameState, playerId: String): List<Pair<Command.ChoosePath, List<String>>> =
        pendingMoveOptions(state, playerId).map { (command, option) -> command to listOf(option.landing) }

    /** UI helper: every legal landing produced by every spendable die, exactly as the apply handler validates it. */
    fun pendingMoveOptions(state: GameState, playerId: String): List<Pair<Command.ChoosePath, RazJangalMoveOption>> {
        // Mirrors apply: nothing is offered while the gate flag blocks ChoosePath, and indices
        // match legalCommands because both number the same moveOptions list.
        if (gateDecisionPending(state)) return emptyList()
        val roll = pendingRoll(state) ?: return emptyList()
        val piece = state.pieces.firstOrNull { it.ownerId == playerId } ?: return emptyList()
        return moveOptions(roll, piece.nodeId).mapIndexed { index, option -> Command.ChoosePath(index) to option }
    }

    /** One simple walk of exactly [steps] per landing node; falls back to the graph's paths of that length if none exists. */
    private fun walks(from: String, steps: Int): List<List<String>> {
        // Depth-first search over simple paths: visited starts with from, so a walk never repeats
        // a node or returns to its start, and nodes are freed again on backtrack for other
        // branches. Paths leave out from and end at the landing node; grouped keeps the first path
        // found per landing node in discovery order, so two routes to one node give one option.
        val grouped = linkedMapOf<String, List<String>>()
        val current = mutableListOf<String>()
        val visited = mutableSetOf(from)

        fun dfs(node: String) {
            // Only walks of exactly steps nodes count; a dead end reached in fewer steps adds
            // nothing, e.g. a dead end two nodes away gives no option for a roll of 5.
            if (current.size == steps) {
                grouped.putIfAbsent(node, current.toList())
                return
            }
            for (next in RazJangalBoard.graph.neighbors(node)) {
                if (next !in visited) {
                    visited += next
                    current += next
                    dfs(next)
                    current.removeAt(current.lastIndex)
                    visited -= next
                }
            }
        }

        dfs(from)
        // The fallback runs only when no simple walk has that length; it drops each path's first
        // entry and keys the result by the path's last entry.
        if (grouped.isEmpty()) {
            RazJangalBoard.graph.pathsOfLength(from, steps).forEach { path ->
                grouped.putIfAbsent(path.last(), path.drop(1))
            }
        }
        return grouped.values.toList()
    }

    /**
     * A missing key means no roll is pending, and a missing "used" array means no die used yet.
     */
    private fun pendingRoll(state: GameState): PendingRoll? =
        state.custom[PENDING_ROLL_KEY]?.let { element ->
            val obj = element.jsonObject
            PendingRoll(
                d1 = obj.getValue("d1").jsonPrimitive.int,
                d2 = obj.getValue("d2").jsonPrimitive.int,
                used = obj["used"]?.jsonArray?.map { it.jsonPrimitive.int }?.toSet().orEmpty(),
            )
        }

    /**
     * used is written sorted, so the same roll always encodes to the same JSON.
     */
    private fun encodeRoll(roll: PendingRoll): JsonObject = JsonObject(
        mapOf(
            "d1" to JsonPrimitive(roll.d1),
            "d2" to JsonPrimitive(roll.d2),
            "used" to JsonArray(roll.used.sorted().map(::JsonPrimitive)),
        ),
    )

    // One option per remaining die and reachable landing node.
    private fun moveOptions(roll: PendingRoll, from: String): List<RazJangalMoveOption> =
        buildList {
            // Options are ordered by die, die 0 first, then by walk discovery order; that order
            // defines every ChoosePath index.
            for ((dieIndex, steps) in roll.remaining) {
                for (path in walks(from, steps)) {
                    add(RazJangalMoveOption(dieIndex = dieIndex, steps = steps, path = path))
                }
            }
        }

    /**
     * Die numbers are shown 1-based, e.g. die index 1 with 5 steps reads "die 2: 5 to " followed
     * by the landing node.
     */
    private fun describeOption(option: RazJangalMoveOption): String =
        "die ${option.dieIndex + 1}: ${option.steps} to ${option.landing}"

    private fun encodeTreasureMapEntry(treeNodeId: String, treasureId: String): String = "$treeNodeId:$treasureId"

    /**
     * The prefix includes the colon so an id like "n1" does not match an entry for "n12"; first()
     * throws if the tree has no entry.
     */
    private fun treasureUnderTree(state: GameState, treeNodeId: String): String =
        state.decks.getValue(TREASURE_MAP_DECK_ID).cardIds
            .first { it.startsWith("$treeNodeId:") }
            .substringAfter(":")

    /**
     * Throws if the key is missing; setup always writes it.
     */
    private fun currentTarget(state: GameState): String =
        state.custom.getValue(CURRENT_TARGET_KEY).jsonPrimitive.content

    /**
     * Missing found data reads as an empty list.
     */
    private fun foundFor(state: GameState, playerId: String): List<String> =
        state.custom[FOUND_KEY]
            ?.jsonObject
            ?.get(playerId)
            ?.jsonArray
            ?.map { it.jsonPrimitive.content }
            ?: emptyList()

    /**
     * Replaces only this player's list and keeps every other player's list.
     */
    private fun setFound(custom: JsonObject, playerId: String, found: List<String>): JsonObject {
        val all = custom[FOUND_KEY]?.jsonObject ?: JsonObject(emptyMap())
        val updated = all + (playerId to JsonArray(found.map(::JsonPrimitive)))
        return JsonObject(custom + (FOUND_KEY to JsonObject(updated)))
    }

    companion object {
        /**
         * Must equal the board's TREE node count, which setup checks.
         */
        const val TREASURE_COUNT = 13
        /**
         * A player is ranked once this many distinct treasures are found.
         */
        const val WINNING_TREASURE_COUNT = 3
        const val CURRENT_TARGET_KEY = "currentTarget"
        const val FOUND_KEY = "found"
        const val TREASURES_FOUND_KEY = "treasuresFound"
        /**
         * A value above 0 marks a finished player; isActive, ranking and isFinished all read it.
         */
        private const val FINISHED_RANK_KEY = "finishedRank"
        const val PENDING_ROLL_KEY = "pendingRoll"
        const val GATE_DECISION_KEY = "gateDecision"
        const val GATE_SKIP_OPTION_ID = "skip"
        const val TREASURE_MAP_DECK_ID = "treasure-map"
        const val TARGET_DECK_ID = "target-deck"
    }
}
