/*
 * Runs two-player Dots and Boxes over the engine's generic GameState, where drawn edges and closed
 * boxes are stored as pieces and the set of drawn edges is read back from those pieces through
 * DotsAndBoxesLogic. Setup seats the players and gives the first player turn 1. The legal-move
 * list offers every edge not yet drawn. Apply validates a move, adds the edge and any boxes it
 * closes, then either finishes the game or hands over the turn. Finish, ranking and winners all
 * derive from box counts or a player having left.
 */
package ir.braranix.app.shared.engine.games.dotsandboxes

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
 * Dots & Boxes (2-player). Drawn edges and closed boxes are pieces owned by
 * the player who drew them. Closing a box grants an extra turn. The game ends
 * when every edge is drawn or a player leaves; most boxes wins, ties draw.
 */
class DotsAndBoxesRuleSet : RuleSet {
    override val gameId = GAME_ID
    override val rulesVersion = 1
    override val features = emptySet<Feature>()

    override fun setup(
        playerIds: List<String>,
        boardVersion: Int,
        config: JsonObject,
        rng: Rng,
    ): GameState {
        // Throws rather than returning a failure, so any other player count aborts setup.
        require(playerIds.size == 2) { "Dots and Boxes requires exactly 2 players" }
        // Awaiting.Roll is used only to mark whose move it is; no dice are rolled anywhere in
        // these rules.
        return GameState(
            players = playerIds.mapIndexed { i, id -> PlayerState(id, i) },
            pieces = emptyList(),
            turn = TurnState(playerIds.first(), 1),
            counters = playerIds.associateWith { emptyMap() },
            awaiting = Awaiting.Roll(playerIds.first()),
            rulesVersion = rulesVersion,
            boardVersion = boardVersion,
        )
    }

    override fun legalCommands(state: GameState, playerId: String): List<CommandSpec> {
        // Waiting players and finished games get an empty list, matching the first two guards in
        // apply.
        if (isFinished(state) || state.turn.currentPlayerId != playerId) return emptyList()
        val drawn = DotsAndBoxesLogic.drawnEdges(state)
        return DotsAndBoxesLogic.allEdges.filter { it !in drawn }
            .map {
                // The option id is the edge id itself, which apply reads back as optionId.
                val choice = Command.ChooseOption(PLACE, it)
                CommandSpec(choice)
            }
    }

    override fun apply(
        state: GameState,
        playerId: String,
        command: Command,
        rng: Rng,
    ): StepResult {
        if (isFinished(state)) return StepResult.Failure(StepError.IllegalCommand("Game already finished"))
        if (state.turn.currentPlayerId != playerId) return StepResult.Failure(StepError.NotPlayersTurn(playerId))
        if (command !is Command.ChooseOption || command.choiceId != PLACE) {
            return StepResult.Failure(StepError.IllegalCommand("Unsupported command for dots and boxes"))
        }
        val edge = command.optionId
        // Unknown edge ids are rejected before the drawn check, so they report InvalidChoice
        // rather than IllegalCommand.
        if (edge !in DotsAndBoxesLogic.allEdges) return StepResult.Failure(StepError.InvalidChoice("Bad edge $edge"))
        val drawn = DotsAndBoxesLogic.drawnEdges(state)
        if (edge in drawn) return StepResult.Failure(StepError.IllegalCommand("Edge already drawn: $edge"))

        // Closed boxes are computed against the edges drawn before this move, with the new edge
        // passed separately.
        val closed = DotsAndBoxesLogic.boxesClosedBy(drawn, edge)
        // Piece ids encode what they are, for example the box at row 1, column 2 becomes "b1_2".
        var next = state.copy(
            pieces = state.pieces +
                PieceState(id = "e_$edge", ownerId = playerId, nodeId = edge) +
                closed.map { (r, c) ->
                    PieceState(
                        id = "b${r}_$c",
                        ownerId = playerId,
                        nodeId = DotsAndBoxesLogic.boxNode(r, c),
                    )
                },
        )
        val events = mutableListOf<GameEvent>()
        events += GameEvent.Custom(
            "dots_move",
            buildJsonObject {
                put("playerId", playerId)
                put("edge", edge)
                put("boxes", closed.size)
            },
        )
        // Checked on the updated state so the move that draws the last edge ends the game at once,
        // with no TurnChanged event.
        if (isFinished(next)) {
            next = next.copy(awaiting = Awaiting.None)
            events += GameEvent.GameFinished(ranking(next))
            return StepResult.Success(next, events)
        }
        // Closing a box keeps the turn; otherwise pass to the other player.
        val nextPlayer = if (closed.isEmpty()) {
            // Takes the first player whose id differs from the mover.
            next.players.first { it.id != playerId }.id
        } else {
            playerId
        }
        // The turn number rises on every move, even when the same player keeps the turn: turn 3
        // closing a box becomes turn 4 for the same player.
        next = next.copy(
            turn = TurnState(nextPlayer, next.turn.number + 1),
            awaiting = Awaiting.Roll(nextPlayer),
        )
        events += GameEvent.TurnChanged(
            nextPlayer,
            next.turn.number,
        )
        return StepResult.Success(next, events)
    }

    /**
     * No handlers exist, so every custom action fails with the handler name in the message.
     */
    override fun customAction(
        handler: String,
        params: JsonObject,
        ctx: RuleSetContext,
    ): StepResult = StepResult.Failure(StepError.IllegalCommand("No custom handlers registered: $handler"))

    /**
     * A game with a departed player counts as finished regardless of the board.
     */
    override fun isFinished(state: GameState): Boolean =
        state.players.any { it.status is PlayerStatus.Left } ||
            DotsAndBoxesLogic.drawnEdges(state).size == DotsAndBoxesLogic.allEdges.size

    /**
     * True when every player has the same box count, for example 3 and 3. An empty player list
     * gives zero distinct counts and so is not a draw.
     */
    fun isDraw(state: GameState): Boolean =
        state.players.map { DotsAndBoxesLogic.count(state, it.id) }.distinct().size == 1

    /** By boxes descending; ties keep the players' order. */
    override fun ranking(state: GameState): List<String> =
        state.players.sortedByDescending { DotsAndBoxesLogic.count(state, it.id) }
            .map { it.id }

    /**
     * A departure overrides the board: every player who did not leave wins, whatever the box
     * counts.
     */
    override fun winners(state: GameState): List<String> {
        val left = state.players.firstOrNull { it.status is PlayerStatus.Left }
        if (left != null) return state.players.filter { it.id != left.id }.map { it.id }
        if (isDraw(state)) return emptyList()
        return ranking(state).take(1)
    }

    /**
     * Refused once finished, so a leave after the last edge cannot rewrite the result.
     */
    override fun removePlayer(state: GameState, playerId: String): StepResult {
        if (isFinished(state)) return StepResult.Failure(StepError.IllegalCommand("Game already finished"))
        // Fails only when no player has a different id.
        val fallback = state.players.firstOrNull { it.id != playerId }
            ?: return StepResult.Failure(StepError.IllegalCommand("Unknown player"))
        val next = state.copy(
            players = state.players.map {
                if (it.id == playerId) it.copy(status = PlayerStatus.Left)
                else it
            },
            awaiting = Awaiting.None,
        )
        // The ranking puts the remaining player first and the leaver last. The turn is left
        // unchanged because awaiting is cleared.
        return StepResult.Success(
            next,
            listOf(GameEvent.PlayerLeft(playerId), GameEvent.GameFinished(listOf(fallback.id, playerId))),
        )
    }

    /**
     * The automatic move for an idle player is whatever the bot strategy picks for that player.
     */
    override fun idleCommand(state: GameState, playerId: String, rng: Rng): Command? =
        DotsAndBoxesBotStrategy.choose(state, playerId)

    companion object {
        const val GAME_ID = "dots_and_boxes"
        // Apply accepts only this choiceId, and legalCommands offers only it.
        const val PLACE = "place"
    }
}
