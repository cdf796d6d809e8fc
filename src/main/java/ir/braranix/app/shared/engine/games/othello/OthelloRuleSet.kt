/*
 * Implements two-player Othello on the engine's RuleSet interface. Each disc is a PieceState, and
 * OthelloLogic rebuilds the grid from the pieces whenever moves are checked or counted. setup
 * places the four opening discs and gives the first turn to the first listed player. apply parses
 * a "row,col" option, re-owns the captured discs, appends the new disc and hands the result to
 * advance, which chooses the next player, records a pass, or ends the game. isFinished, ranking
 * and winners read disc counts or a Left status, and removePlayer ends the game at once.
 */
package ir.braranix.app.shared.engine.games.othello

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

class OthelloRuleSet : RuleSet {
    override val gameId: String = GAME_ID
    override val rulesVersion: Int = 1
    override val features: Set<Feature> = emptySet()

    override fun setup(playerIds: List<String>, boardVersion: Int, config: JsonObject, rng: Rng): GameState {
        require(playerIds.size == 2) { "Othello requires exactly 2 players" }
        // The first id becomes p0 and moves first, owning (3,4) and (4,3), while p1 owns the
        // diagonal (3,3) and (4,4).
        val (p0, p1) = playerIds
        // Standard opening: four discs in the centre of the 8x8 board
        val pieces = listOf(
            Triple(3, 3, p1),
            Triple(3, 4, p0),
            Triple(4, 3, p0),
            Triple(4, 4, p1),
        ).map { (r, c, o) -> disc(r, c, o) }

        // Each player starts with an empty counter map, and seats follow the order of playerIds.
        return GameState(
            players = playerIds.mapIndexed { i, id -> PlayerState(id, i) },
            pieces = pieces,
            turn = TurnState(p0, 1),
            counters = playerIds.associateWith { emptyMap() },
            awaiting = Awaiting.Roll(p0),
            rulesVersion = rulesVersion,
            boardVersion = boardVersion,
        )
    }

    override fun legalCommands(state: GameState, playerId: String): List<CommandSpec> {
        // Only the current player of an unfinished game gets any options, so the other player's
        // list is empty.
        if (isFinished(state) || state.turn.currentPlayerId != playerId) return emptyList()
        val moves = OthelloLogic.legalMoves(OthelloLogic.grid(state), playerId).keys
        // The option id "r,c" must match the format that apply splits on commas.
        return moves.map { (r, c) -> CommandSpec(Command.ChooseOption(PLACE, "$r,$c")) }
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
            return StepResult.Failure(StepError.IllegalCommand("Unsupported command for $gameId"))
        }
        // mapNotNull drops parts that are not integers, so "3,x" leaves one part and "3,4,5"
        // leaves three, and both fail the size check below.
        val parts = command.optionId.split(",").mapNotNull { it.toIntOrNull() }
        if (parts.size != 2 || parts.any { it !in 0 until 8 }) {
            return StepResult.Failure(StepError.InvalidChoice("Bad cell ${command.optionId}"))
        }
        val (r, c) = parts
        val grid = OthelloLogic.grid(state)
        val flips = OthelloLogic.flips(grid, r, c, playerId)
        // A placement that would flip nothing is rejected, and this is the only legality check
        // beyond the bounds test.
        if (flips.isEmpty()) return StepResult.Failure(StepError.IllegalCommand("Illegal move $r,$c"))

        // Flipped cells are turned into node ids so they can be matched against each piece's
        // nodeId.
        val flipSet = flips.map { OthelloLogic.nodeId(it.first, it.second) }.toSet()
        // The new disc is added after the ownership pass, so it is never inside that comparison.
        val updated = state.pieces.map { if (it.nodeId in flipSet) it.copy(ownerId = playerId) else it } +
            disc(r, c, playerId)

        val events = mutableListOf<GameEvent>(
            GameEvent.Custom(
                "othello_move",
                buildJsonObject {
                    put("playerId", playerId)
                    put("row", r)
                    put("col", c)
                    put("flipped", flips.joinToString(";") { "${it.first},${it.second}" })
                },
            ),
        )
        return advance(state.copy(pieces = updated), playerId, events)
    }

    /** After a move: next engine TurnState with pass/skip if the opponent has nothing. */
    private fun advance(
        afterMove: GameState,
        mover: String,
        events: MutableList<GameEvent>,
    ): StepResult {
        // first throws if no other player exists; setup guarantees two players.
        val other = afterMove.players.first { it.id != mover }.id
        var next: String? = other
        val otherMoves = OthelloLogic.legalMoves(OthelloLogic.grid(afterMove), other)
        // If the opponent cannot move but the mover can, the opponent passes and the mover plays
        // again. If neither can move, next becomes null and the game ends.
        if (otherMoves.isEmpty()) {
            val moverMoves = OthelloLogic.legalMoves(OthelloLogic.grid(afterMove), mover)
            if (moverMoves.isNotEmpty()) {
                events.add(
                    GameEvent.Custom(
                        "othello_pass",
                        buildJsonObject { put("playerId", other) },
                    ),
                )
                next = mover
            } else {
                next = null
            }
        }
        if (next == null) {
            // The finished state keeps the last turn unchanged and only clears awaiting.
            val finished = afterMove.copy(awaiting = Awaiting.None)
            events.add(GameEvent.GameFinished(ranking(finished)))
            return StepResult.Success(finished, events)
        }
        val n = next
        // The turn number grows by one even when the same player moves again after a pass, for
        // example from turn 7 to turn 8 for the same mover.
        val state = afterMove.copy(
            turn = TurnState(n, afterMove.turn.number + 1),
            awaiting = Awaiting.Roll(n),
        )
        events.add(GameEvent.TurnChanged(n, state.turn.number))
        return StepResult.Success(state, events)
    }

    /**
     * No handlers exist, so every custom action fails.
     */
    override fun customAction(handler: String, params: JsonObject, ctx: RuleSetContext): StepResult =
        StepResult.Failure(StepError.IllegalCommand("No custom handlers registered: $handler"))

    override fun isFinished(state: GameState): Boolean {
        // A player who has left ends the game whatever the board shows.
        if (state.players.any { it.status is PlayerStatus.Left }) return true
        return state.players.all { p ->
            OthelloLogic.legalMoves(OthelloLogic.grid(state), p.id).isEmpty()
        }
    }

    /** Draw when both players have the same final disc count. */
    fun isDraw(state: GameState): Boolean {
        val counts = state.players.map { OthelloLogic.count(state, it.id) }
        // A single distinct value means every count is equal, for example 32 and 32.
        return counts.distinct().size == 1
    }

    /**
     * sortedByDescending is stable, so tied counts keep seat order.
     */
    override fun ranking(state: GameState): List<String> =
        state.players
            .sortedByDescending { OthelloLogic.count(state, it.id) }
            .map { it.id }

    override fun winners(state: GameState): List<String> {
        // When someone has left, every remaining player wins regardless of disc counts.
        state.players.firstOrNull { it.status is PlayerStatus.Left }?.let { leaver ->
            return state.players.filter { it.id != leaver.id }.map { it.id }
        }
        if (isDraw(state)) return emptyList()
        return ranking(state).take(1)
    }

    override fun removePlayer(state: GameState, playerId: String): StepResult {
        if (isFinished(state)) return StepResult.Failure(StepError.IllegalCommand("Game already finished"))
        // The call fails only when no player other than playerId exists.
        val stayer = state.players.firstOrNull { it.id != playerId }
            ?: return StepResult.Failure(StepError.IllegalCommand("Unknown player"))
        val players = state.players.map {
            if (it.id == playerId) it.copy(status = PlayerStatus.Left) else it
        }
        val finished = state.copy(players = players, awaiting = Awaiting.None)
        // The stayer is ranked first and the leaver last.
        return StepResult.Success(
            finished,
            listOf(GameEvent.PlayerLeft(playerId), GameEvent.GameFinished(listOf(stayer.id, playerId))),
        )
    }

    /**
     * Picks a random legal placement for an idle player, or returns null when there is none.
     */
    override fun idleCommand(state: GameState, playerId: String, rng: Rng): Command? =
        legalCommands(state, playerId).takeIf { it.isNotEmpty() }?.let { rng.pick(it).command }

    companion object {
        const val GAME_ID = "othello"
        const val PLACE = "place"

        /**
         * Piece ids depend only on the cell. Flips change only the owner, so each cell holds at
         * most one disc.
         */
        private fun disc(r: Int, c: Int, owner: String): PieceState =
            PieceState("d${r}_$c", owner, OthelloLogic.nodeId(r, c))
    }
}
