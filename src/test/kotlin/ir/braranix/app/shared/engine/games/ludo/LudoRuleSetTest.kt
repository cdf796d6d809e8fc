/*
 * Exercises the Ludo rule set on a four-arm board with two players, using FixedRng to script each
 * die and the at helper to place pieces by id. Positions are compared through the board's yardNode
 * and nodeAt addresses.
 */
package ir.braranix.app.shared.engine.games.ludo

import ir.braranix.app.shared.engine.FixedRng
import ir.braranix.app.shared.engine.NO_CONFIG
import ir.braranix.app.shared.engine.error
import ir.braranix.app.shared.engine.event.GameEvent
import ir.braranix.app.shared.engine.ok
import ir.braranix.app.shared.engine.playOut
import ir.braranix.app.shared.engine.rng.SeededRng
import ir.braranix.app.shared.engine.ruleset.Command
import ir.braranix.app.shared.engine.ruleset.StepError
import ir.braranix.app.shared.engine.state.Awaiting
import ir.braranix.app.shared.engine.state.GameState
import ir.braranix.app.shared.engine.state.PlayerStatus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class LudoRuleSetTest {
    private val rules = LudoRuleSet(4)
    private val board = LudoBoard.of(4)
    private val start = rules.setup(listOf("a", "b"), 1, NO_CONFIG, SeededRng(1))

    /**
     * Moves only the piece with this id, leaving every other piece and the rest of the state as
     * they were.
     */
    private fun GameState.at(pieceId: String, node: String) =
        copy(pieces = pieces.map { if (it.id == pieceId) it.copy(nodeId = node) else it })
    private fun GameState.node(pieceId: String) = pieces.first { it.id == pieceId }.nodeId

    @Test
    fun fourArmAndSixArmMatchesPlayUntilOneIsLeft() {
        val rng = SeededRng(2)
        val played = rules.playOut(start, rng)
        assertEquals(PlayerStatus.Finished(1), played.state.players.first { it.id == rules.ranking(played.state).first() }.status)
        assertTrue(played.events.last() is GameEvent.GameFinished)

        val six = LudoRuleSet(6)
        assertEquals("mench_6", six.gameId)
        val end = six.playOut(six.setup(listOf("a", "b", "c"), 1, NO_CONFIG, rng), rng).state
        // With three players only two are ever marked finished, yet the one left still appears in
        // the ranking.
        assertEquals(2, end.players.count { it.status is PlayerStatus.Finished })
        assertEquals(3, six.ranking(end).size)
    }

    @Test
    fun aPieceLeavesTheYardOnlyOnASixWhichAlsoRollsAgain() {
        val three = rules.apply(start, "a", Command.Roll, FixedRng(3)).ok().newState
        assertEquals("b", three.turn.currentPlayerId)
        // A 3 with every piece in the yard moves nothing, and the turn passes to b.
        assertEquals(board.yardNode(0, 0), three.node(LudoRuleSet.pieceId("a", 0)))

        val six = rules.apply(start, "a", Command.Roll, FixedRng(6)).ok().newState
        // A 6 brings piece 0 onto the start of its track without asking which yard piece to move,
        // and the player rolls again.
        assertEquals(board.nodeAt(0, 0), six.node(LudoRuleSet.pieceId("a", 0)))
        assertEquals(Awaiting.Roll("a"), six.awaiting)
    }

    @Test
    fun threeSixesInARowForfeitTheTurn() {
        val rng = FixedRng(6, 6, 6)
        val s1 = rules.apply(start, "a", Command.Roll, rng).ok().newState
        // One FixedRng serves every call; the second 6 finds one piece on the board and others in
        // the yard, so a choice opens. After that, the third 6 in a row moves nothing and hands
        // the turn to b.
        val choice = rules.apply(s1, "a", Command.Roll, rng).ok().newState
        val s2 = rules.apply(choice, "a", Command.SelectPiece(LudoRuleSet.pieceId("a", 0)), rng).ok().newState
        assertEquals(Awaiting.Roll("a"), s2.awaiting)
        val s3 = rules.apply(s2, "a", Command.Roll, rng).ok().newState
        assertEquals("b", s3.turn.currentPlayerId)
        assertEquals(s2.pieces, s3.pieces)
    }

    @Test
    fun landingOnARivalSendsItBackToItsYard() {
        val mine = LudoRuleSet.pieceId("a", 0)
        val theirs = LudoRuleSet.pieceId("b", 1)
        val s = start.at(mine, board.nodeAt(0, 5)).at(theirs, board.nodeAt(0, 8))
        val result = rules.apply(s, "a", Command.Roll, FixedRng(3)).ok()
        // From progress 5 a roll of 3 reaches progress 8, the rival's square, with no choice asked
        // because no yard piece can leave on a 3.
        assertEquals(board.nodeAt(0, 8), result.newState.node(mine))
        // b's captured piece 1 returns to its yard, addressed as arm 2 on this two-player four-arm
        // board.
        assertEquals(board.yardNode(2, 1), result.newState.node(theirs))
        assertTrue(result.events.any { it is GameEvent.PieceCaptured && it.pieceId == theirs })
        assertEquals("b", result.newState.turn.currentPlayerId)
    }

    @Test
    fun aChoiceOffersOnlyMovablePiecesAndAnOvershootIsNotOne() {
        val near = LudoRuleSet.pieceId("a", 0)
        val far = LudoRuleSet.pieceId("a", 1)
        val s = start.at(near, board.nodeAt(0, board.finishProgress - 2)).at(far, board.nodeAt(0, 10))
        val choice = rules.apply(s, "a", Command.Roll, FixedRng(6)).ok().newState
        val options = (choice.awaiting as Awaiting.Choice).options
        // near, at finishProgress - 2, would pass the finish with a 6, so only far and a single
        // yard piece, a2, are offered.
        assertEquals(setOf(far, LudoRuleSet.pieceId("a", 2)), options.toSet())
        // While the choice is open, a piece that was not offered is an invalid choice, a roll is
        // illegal and the other player is out of turn; FixedRng() holds no dice, so these refusals
        // need none.
        assertTrue(rules.apply(choice, "a", Command.SelectPiece(near), FixedRng()).error() is StepError.InvalidChoice)
        assertTrue(rules.apply(choice, "a", Command.Roll, FixedRng(1)).error() is StepError.IllegalCommand)
        assertTrue(rules.apply(choice, "b", Command.SelectPiece(far), FixedRng()).error() is StepError.NotPlayersTurn)
    }
}
