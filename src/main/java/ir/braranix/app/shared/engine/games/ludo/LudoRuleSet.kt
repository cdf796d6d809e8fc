package ir.braranix.app.shared.engine.games.ludo

import ir.braranix.app.shared.engine.action.MoveMode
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
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.int

/**
 * Mench (ludo) as a [RuleSet].
 *
 * ## Turn model
 *  - A piece leaves the yard only on a 6. A 6 grants another roll; three
 *    consecutive 6s forfeit the turn.
 *  - Landing on an opponent's piece on the shared ring sends it back to its
 *    yard.
 *  - Bringing all pieces home ranks the player; the game ends when at most
 *    one active player remains.
 *
 * [arms] defaults to 4. The variant is encoded in [gameId] (`mench` / `mench_6`).
 */
class LudoRuleSet(
    private val arms: Int = 4
) : RuleSet {

    private val board = LudoBoard.of(arms)

    /**
     * Any arm count other than 4 is reported as the six-arm variant.
     */
    override val gameId: String = if (arms == 4) GAME_ID_4 else GAME_ID_6
    override val rulesVersion: Int = 1
    override val features: Set<Feature> = emptySet()

    override fun setup(playerIds: List<String>, boardVersion: Int, config: JsonObject, rng: Rng): GameState {
        // Ids key the pieces, timers and turn order, so duplicates would merge two players.
        require(playerIds.distinct().size == playerIds.size) { "Duplicate player ids" }
        // Seats come from the board for the given player count and are assigned in list order.
        val seats = board.armsFor(playerIds.size)

        val players = playerIds.mapIndexed { index, id ->
            PlayerState(id = id, seat = seats[index])
        }
        val pieces = players.flatMap { player ->
            (0 until LudoBoard.PIECES_PER_PLAYER).map { slot ->
                PieceState(
                    id = pieceId(player.id, slot),
                    ownerId = player.id,
                    nodeId = board.yardNode(player.seat, slot)
                )
            }
        }
        // The first listed player opens turn 1 with a roll.
        return GameState(
            players = players,
            pieces = pieces,
            turn = TurnState(currentPlayerId = playerIds.first(), number = 1),
            counters = playerIds.associateWith { emptyMap() },
            awaiting = Awaiting.Roll(playerId = playerIds.first()),
            rulesVersion = rulesVersion,
            boardVersion = boardVersion
        )
    }

    override fun legalCommands(state: GameState, playerId: String): List<CommandSpec> {
        if (isFinished(state)) return emptyList()
        return when (val awaiting = state.awaiting) {
            is Awaiting.Roll ->
                if (awaiting.playerId == playerId) listOf(CommandSpec(Command.Roll, "Roll dice")) else emptyList()
            is Awaiting.Choice ->
                if (awaiting.playerId == playerId) awaiting.options.map { CommandSpec(Command.SelectPiece(it)) } else emptyList()
            else -> emptyList()
        }
    }

    override fun apply(state: GameState, playerId: String, command: Command, rng: Rng): StepResult {
        if (isFinished(state)) return fail("Game already finished")
        // The turn owner is checked here. The handlers then check that the expected awaiting state
        // matches the command.
        if (state.turn.currentPlayerId != playerId) return StepResult.Failure(StepError.NotPlayersTurn(playerId))
        return when (command) {
            is Command.Roll -> applyRoll(state, playerId, rng)
            is Command.SelectPiece -> applySelect(state, playerId, command.pieceId)
            else -> fail("Unsupported command for ludo")
        }
    }

    override fun customAction(handler: String, params: JsonObject, ctx: RuleSetContext): StepResult =
        fail("No custom handlers registered: $handler")

    /**
     * Finished and Left players both count as inactive, so the game also ends when players leave.
     */
    override fun isFinished(state: GameState): Boolean = state.players.count { it.isActive() } <= 1

    override fun ranking(state: GameState): List<String> {
        val finished = state.players
            .filter { it.status is PlayerStatus.Finished }
            .sortedBy { (it.status as PlayerStatus.Finished).rank }
        // Players who left are dropped from the ranking entirely. Unfinished players are ordered
        // by progress.
        val stillPlaying = state.players
            .filter { it.status is PlayerStatus.Playing }
            .sortedByDescending { totalProgress(state, it) }
        return (finished + stillPlaying).map { it.id }
    }

    override fun removePlayer(state: GameState, playerId: String): StepResult {
        if (isFinished(state)) return fail("Game already finished")
        val target = state.players.find { it.id == playerId } ?: return fail("Unknown player $playerId")
        if (target.status is PlayerStatus.Left) return fail("Player already left")

        // Marking the player Left and removing their pieces together keeps them out of captures,
        // movement and the active count.
        var next = state.copy(
            players = state.players.map {
                if (it.id == playerId && it.status !is PlayerStatus.Finished) it.copy(status = PlayerStatus.Left) else it
            },
            // A departed player's pieces leave the board.
            pieces = state.pieces.filterNot { it.ownerId == playerId }
        )
        val events = mutableListOf<GameEvent>(GameEvent.PlayerLeft(playerId))

        when {
            // The finish check comes before the turn hand-off, so a departure that leaves one
            // player ends the game without starting a turn.
            isFinished(next) -> {
                next = next.copy(awaiting = Awaiting.None, custom = JsonObject(emptyMap()))
                events += GameEvent.GameFinished(ranking(next))
            }
            // If the leaving player was not on turn, the turn and awaiting state stay unchanged.
            next.turn.currentPlayerId == playerId -> {
                val (nextId, players) = TurnOrderKit.advance(next.players, playerId)
                next = next.copy(players = players).startTurn(nextId)
                events += GameEvent.TurnChanged(nextId, next.turn.number)
            }
        }
        return StepResult.Success(next, events)
    }

    override fun idleCommand(state: GameState, playerId: String, rng: Rng): Command? {
        val options = legalCommands(state, playerId)
        if (options.isEmpty()) return null
        // Whenever rolling is possible it is the only option, so an idle player simply rolls.
        if (options.any { it.command is Command.Roll }) return Command.Roll
        return GreedyLudoBotStrategy.choose(state, playerId, options, this, board, rng)
    }

    // region read-only helpers

    /** The value a pending piece choice was rolled with (0 when none). */
    fun pendingDice(state: GameState): Int = state.counter(KEY_DICE)

    /** The node id a piece lands on for a roll of [dice]. */
    fun targetNode(state: GameState, pieceId: String, dice: Int): String {
        val piece = state.pieces.first { it.id == pieceId }
        val arm = state.armOf(piece.ownerId)
        val progress = board.progressOf(arm, piece.nodeId)
        // A negative progress means the piece is in the yard, and leaving the yard lands it on
        // progress 0, the entry node.
        val target = if (progress < 0) 0 else progress + dice
        return board.nodeAt(arm, target)
    }

    // endregion

    // region private mutation helpers

    private fun applyRoll(state: GameState, playerId: String, rng: Rng): StepResult {
        if (state.awaiting != Awaiting.Roll(playerId)) return fail("Not waiting for a roll")

        val dice = rng.nextInt(1, 7)
        val events = mutableListOf<GameEvent>(GameEvent.DiceRolled(playerId, listOf(dice)))

        // The run of sixes resets to 0 on any other roll. A third 6 is caught before it is stored,
        // and startTurn later clears custom, so the next player starts at 0.
        val consecutiveSixes = if (dice == 6) state.counter(KEY_SIXES) + 1 else 0
        if (consecutiveSixes >= MAX_CONSECUTIVE_SIXES) {
            // Three sixes in a row forfeit the turn.
            return StepResult.Success(passTurn(state, playerId, events), events)
        }

        // The roll is stored so that applySelect can move the chosen piece by it after a choice
        // round trip.
        val rolled = state.withCounters(KEY_SIXES to consecutiveSixes, KEY_DICE to dice)
        val movable = movablePieces(rolled, playerId, dice)

        return when {
            movable.size == 1 -> moveAndContinue(rolled, playerId, movable.single(), dice, events)
            movable.size > 1 -> {
                val options = movable.map { it.id }
                val choiceState = rolled.copy(awaiting = Awaiting.Choice(playerId, PIECE_CHOICE_ID, options))
                events += GameEvent.ChoiceRequested(playerId, PIECE_CHOICE_ID, options)
                StepResult.Success(choiceState, events)
            }
            else -> {
                // No legal move: a 6 still re-rolls, anything else ends the turn.
                if (dice == 6) {
                    // A 6 with no legal move still re-rolls and keeps its place in the
                    // consecutive-sixes run.
                    StepResult.Success(rolled.copy(awaiting = Awaiting.Roll(playerId)), events)
                } else {
                    StepResult.Success(passTurn(rolled, playerId, events), events)
                }
            }
        }
    }

    private fun applySelect(state: GameState, playerId: String, pieceId: String): StepResult {
        val awaiting = state.awaiting as? Awaiting.Choice
        if (awaiting == null || awaiting.playerId != playerId || awaiting.choiceId != PIECE_CHOICE_ID) {
            return fail("Not waiting for a piece choice")
        }
        if (pieceId !in awaiting.options) {
            return StepResult.Failure(StepError.InvalidChoice("Piece $pieceId cannot move"))
        }
        val piece = state.pieces.first { it.id == pieceId }
        val events = mutableListOf<GameEvent>()
        // Awaiting is cleared before the move. moveAndContinue always sets the next awaiting state
        // or ends the game.
        return moveAndContinue(state.copy(awaiting = Awaiting.None), playerId, piece, state.counter(KEY_DICE), events)
    }

    /**
     * Moves [piece] by [dice] and resolves captures, finishing and the bonus-roll
     * / turn-pass decision.
     */
    private fun moveAndContinue(
        state: GameState,
        playerId: String,
        piece: PieceState,
        dice: Int,
        events: MutableList<GameEvent>
    ): StepResult {
        val arm = state.armOf(playerId)
        val progress = board.progressOf(arm, piece.nodeId)
        // Every yard slot jumps straight to the same entry node whatever the dice shows. The dice
        // only matters for pieces already on the arm.
        val target = if (progress < 0) 0 else progress + dice   // negative progress: the piece is still in the yard
        val destination = board.nodeAt(arm, target)

        // Record the node sequence the piece travelled so a client can animate it
        // jumping onto this arm then stepping square by square (yard → … → dest).
        val path = if (progress < 0) {
            listOf(piece.nodeId, destination)
        } else {
            // Walking path example: progress 3 and dice 4 give the start node followed by the
            // nodes at progress 4, 5, 6 and 7.
            listOf(piece.nodeId) + (progress + 1..target).map { board.nodeAt(arm, it) }
        }

        events += GameEvent.PieceMoved(piece.id, path, if (progress < 0) MoveMode.JUMP else MoveMode.WALK)
        var next = state.copy(pieces = state.pieces.map {
            if (it.id == piece.id) it.copy(nodeId = destination) else it
        })

        // Capture check only applies on the shared ring — never on a private arm,
        // and never on a node an opponent merely passed over mid-move.
        if (board.isRingNode(destination)) {
            // Every opponent piece on the destination is sent home, not only one. The mover's own
            // pieces are never captured.
            val captured = next.pieces.filter { it.ownerId != playerId && it.nodeId == destination }
            captured.forEach { victim ->
                val yard = yardNodeOf(next, victim)
                events += GameEvent.PieceCaptured(victim.id, piece.id, yard)
                next = next.copy(pieces = next.pieces.map {
                    if (it.id == victim.id) it.copy(nodeId = yard) else it
                })
            }
        }

        // Finishing the whole arm places the player.
        if (target == board.finishProgress && next.playerIsDone(playerId)) {
            // Ranks follow finishing order. If two players have already finished, this player gets
            // rank 3.
            val rank = next.players.count { it.status is PlayerStatus.Finished } + 1
            next = next.copy(players = next.players.map {
                if (it.id == playerId) it.copy(status = PlayerStatus.Finished(rank)) else it
            })
            events += GameEvent.StatusChanged(playerId, "FINISHED", rank)
        }

        // Checked after ranking because finishing removes the player from the active count. In a
        // two-player game, the first finisher ends the game.
        if (isFinished(next)) {
            next = next.copy(awaiting = Awaiting.None, custom = JsonObject(emptyMap()))
            events += GameEvent.GameFinished(ranking(next))
            return StepResult.Success(next, events)
        }

        // Bonus roll only for a 6 by a still-active player.
        val stillPlaying = next.players.first { it.id == playerId }.status is PlayerStatus.Playing
        // Keeping the rolled state means the sixes counter survives into the bonus roll, where the
        // three-sixes limit applies.
        return if (dice == 6 && stillPlaying) {
            StepResult.Success(next.copy(awaiting = Awaiting.Roll(playerId)), events)
        } else {
            StepResult.Success(passTurn(next, playerId, events), events)
        }
    }

    private fun passTurn(state: GameState, fromId: String, events: MutableList<GameEvent>): GameState {
        val (nextId, players) = TurnOrderKit.advance(state.players, fromId)
        val next = state.copy(players = players).startTurn(nextId)
        events += GameEvent.TurnChanged(nextId, next.turn.number)
        return next
    }

    /**
     * Clearing custom also drops the sixes counter and the pending dice value, so neither carries
     * into another player's turn.
     */
    private fun GameState.startTurn(playerId: String): GameState = copy(
        turn = TurnState(currentPlayerId = playerId, number = turn.number + 1),
        awaiting = Awaiting.Roll(playerId = playerId),
        custom = JsonObject(emptyMap())
    )

    /**
     * Pieces of [playerId] that may move for [dice]. A yard piece needs a 6 and
     * a piece on the arm must not pass the finish. Of the yard pieces only the
     * first one is offered.
     */
    private fun movablePieces(state: GameState, playerId: String, dice: Int): List<PieceState> {
        val arm = state.armOf(playerId)
        val movable = state.pieces.filter { piece ->
            if (piece.ownerId != playerId) return@filter false
            val progress = board.progressOf(arm, piece.nodeId)
            if (progress < 0) {
                dice == 6                                   // needs a 6 to leave the yard
            } else {
                progress + dice <= board.finishProgress     // must land inside the arm
            }
        }
        // With no movable yard piece, the list is returned unchanged.
        val firstYard = movable.firstOrNull { board.progressOf(arm, it.nodeId) < 0 } ?: return movable
        // A 6 reaches the entry node from anywhere in the yard, so the un-launched
        // pieces are fully symmetric; offer only one rather than letting the
        // player pick between copies that lead to the same state.
        return movable.filter { board.progressOf(arm, it.nodeId) >= 0 || it == firstYard }
    }

    /** True once all of a player's pieces reach the goal. */
    private fun GameState.playerIsDone(playerId: String): Boolean {
        val arm = armOf(playerId)
        return pieces.filter { it.ownerId == playerId }.all {
            board.progressOf(arm, it.nodeId) == board.finishProgress
        }
    }

    /** Sum of a player's piece progress used to rank unfinished players. */
    private fun totalProgress(state: GameState, player: PlayerState): Int =
        state.pieces.filter { it.ownerId == player.id }
            .sumOf { board.progressOf(player.seat, it.nodeId) + 1 }

    private fun yardNodeOf(state: GameState, piece: PieceState): String {
        val arm = state.armOf(piece.ownerId)
        // Recovers the yard slot from the trailing "-<slot>" that pieceId appends. Player ids may
        // contain '-', but a piece id not built by pieceId makes toInt throw.
        val slot = piece.id.substringAfterLast('-').toInt()
        return board.yardNode(arm, slot)
    }

    private fun GameState.armOf(playerId: String): Int =
        players.first { it.id == playerId }.seat

    private fun PlayerState.isActive(): Boolean = status is PlayerStatus.Playing

    /**
     * A missing or non-primitive entry reads as 0. A primitive that is not an integer throws.
     */
    private fun GameState.counter(key: String): Int =
        (custom[key] as? JsonPrimitive)?.int ?: 0

    /**
     * Pairs given later override existing keys with the same name, and all other custom entries
     * are kept.
     */
    private fun GameState.withCounters(vararg values: Pair<String, Int>): GameState =
        copy(custom = JsonObject(custom + values.map { (k, v) -> k to JsonPrimitive(v) }))

    private fun fail(reason: String): StepResult.Failure =
        StepResult.Failure(StepError.IllegalCommand(reason))

    // endregion

    companion object {
        const val GAME_ID_4 = "mench"
        const val GAME_ID_6 = "mench_6"

        /** Choice id for selecting which piece to move. */
        const val PIECE_CHOICE_ID = "piece"

        /** Three consecutive 6s forfeit the turn. */
        const val MAX_CONSECUTIVE_SIXES = 3

        private const val KEY_DICE = "dice"
        private const val KEY_SIXES = "sixes"

        fun pieceId(playerId: String, slot: Int): String = "piece-$playerId-$slot"
    }
}
