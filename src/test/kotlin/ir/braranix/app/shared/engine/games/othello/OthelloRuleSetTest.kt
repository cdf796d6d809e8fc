/*
 * Runs OthelloRuleSet on a two-player game from SeededRng(3), where each move is a PLACE option
 * written as "row,col". The cases cover a full playout ranked by disc count, a single flip,
 * refused placements, a forced pass that gives the mover another turn, and replay determinism.
 */
package ir.braranix.app.shared.engine.games.othello

import ir.braranix.app.shared.engine.NO_CONFIG
import ir.braranix.app.shared.engine.error
import ir.braranix.app.shared.engine.event.GameEvent
import ir.braranix.app.shared.engine.play
import ir.braranix.app.shared.engine.playOut
import ir.braranix.app.shared.engine.rng.SeededRng
import ir.braranix.app.shared.engine.ruleset.Command
import ir.braranix.app.shared.engine.ruleset.StepError
import ir.braranix.app.shared.engine.state.PieceState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class OthelloRuleSetTest {
    private val rules = OthelloRuleSet()
    private val rng = SeededRng(3)
    private val start = rules.setup(listOf("a", "b"), 1, NO_CONFIG, rng)

    private fun place(cell: String) = Command.ChooseOption(OthelloRuleSet.PLACE, cell)

    @Test
    fun aMatchPlaysToTheEndAndIsRankedByDiscs() {
        val played = rules.playOut(start, rng)
        val end = played.state
        // A finished game offers neither player any command.
        assertTrue(rules.legalCommands(end, "a").isEmpty() && rules.legalCommands(end, "b").isEmpty())
        val (first, second) = rules.ranking(end)
        // The ranking orders players by disc count, and >= lets a tie pass.
        assertTrue(OthelloLogic.count(end, first) >= OthelloLogic.count(end, second))
        assertEquals(GameEvent.GameFinished(listOf(first, second)), played.events.last())
    }

    @Test
    fun aPlacementFlipsTheOutflankedDiscAndPassesTheTurn() {
        // "2,3" outflanks b's disc at 3,3. a goes from 2 discs to 2 + 1 placed + 1 flipped = 4,
        // and b drops from 2 to 1.
        val after = rules.play(start, place("2,3"), rng).newState
        assertEquals("a", OthelloLogic.grid(after)[3][3])
        assertEquals(4, OthelloLogic.count(after, "a"))
        assertEquals(1, OthelloLogic.count(after, "b"))
        assertEquals("b", after.turn.currentPlayerId)
    }

    @Test
    fun placementsThatFlipNothingOrAreMalformedOrOutOfTurnAreRefused() {
        // "0,0" flips nothing and "3,3" is already taken, so both are illegal. Row 8 is off the
        // board, so the option itself is invalid.
        assertTrue(rules.apply(start, "a", place("0,0"), rng).error() is StepError.IllegalCommand)
        assertTrue(rules.apply(start, "a", place("3,3"), rng).error() is StepError.IllegalCommand)
        assertTrue(rules.apply(start, "a", place("8,1"), rng).error() is StepError.InvalidChoice)
        assertTrue(rules.apply(start, "b", place("2,4"), rng).error() is StepError.NotPlayersTurn)
    }

    @Test
    fun anOpponentWithoutAMovePassesAndTheMoverPlaysAgain() {
        fun disc(r: Int, c: Int, owner: String) = PieceState("d${r}_$c", owner, OthelloLogic.nodeId(r, c))
        // The pieces are replaced: a at 0,0, b at 0,1 and 1,0. Placing at 0,2 flips 0,1, which
        // leaves b with its lone disc at 1,0 and nothing to outflank. b passes, and a's only move
        // is 2,0, which traps 1,0 against 0,0.
        val board = start.copy(pieces = listOf(disc(0, 0, "a"), disc(0, 1, "b"), disc(1, 0, "b")))
        val result = rules.play(board, place("0,2"), rng)
        assertEquals("a", result.newState.turn.currentPlayerId)
        assertTrue(result.events.any { it is GameEvent.Custom && it.type == "othello_pass" })
        assertEquals(listOf(place("2,0")), rules.legalCommands(result.newState, "a").map { it.command })
    }

    @Test
    fun aReplayFromTheSameSeedMakesTheSameIdleMoves() {
        // Each playout gets its own SeededRng(9), so equal event lists show the moves playOut
        // picks depend only on the seed.
        val replays = (1..2).map { rules.playOut(start, SeededRng(9)).events }
        assertEquals(replays[0], replays[1])
    }
}
