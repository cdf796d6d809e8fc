/*
 * Tests DotsAndBoxesRuleSet on its default board, which the counts show has 84 edges and 36 boxes.
 * Edges are option ids such as h0_0 and v0_1, drawn with PLACE. A move that closes one or two
 * boxes scores them for the mover, who keeps the turn; any other move passes it. The bot strategy
 * takes a box it can close and otherwise avoids giving the opponent a third side.
 */
package ir.braranix.app.shared.engine.games.dotsandboxes

import ir.braranix.app.shared.engine.NO_CONFIG
import ir.braranix.app.shared.engine.error
import ir.braranix.app.shared.engine.event.GameEvent
import ir.braranix.app.shared.engine.play
import ir.braranix.app.shared.engine.playOut
import ir.braranix.app.shared.engine.rng.SeededRng
import ir.braranix.app.shared.engine.ruleset.Command
import ir.braranix.app.shared.engine.ruleset.StepError
import ir.braranix.app.shared.engine.state.GameState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class DotsAndBoxesRuleSetTest {
    private val rules = DotsAndBoxesRuleSet()
    private val rng = SeededRng(7)
    private val start = rules.setup(listOf("a", "b"), 1, NO_CONFIG, rng)

    private fun place(edge: String) = Command.ChooseOption(DotsAndBoxesRuleSet.PLACE, edge)
    /**
     * Each edge is played for whoever holds the turn at that moment, so the sequence follows the
     * turn changes the moves cause.
     */
    private fun GameState.draw(vararg edges: String) =
        edges.fold(this) { s, e -> rules.play(s, place(e), rng).newState }

    @Test
    fun botsPlayEveryEdgeAndAllThirtySixBoxesAreShared() {
        val played = rules.playOut(start, rng)
        val end = played.state
        // For a 6 × 6 grid of boxes, 7 rows of 6 horizontal edges plus 7 columns of 6 vertical
        // edges give 84. Once all are drawn, the bot has nothing left to choose.
        assertEquals(84, DotsAndBoxesLogic.drawnEdges(end).size)
        assertEquals(36, DotsAndBoxesLogic.count(end, "a") + DotsAndBoxesLogic.count(end, "b"))
        assertEquals(36, DotsAndBoxesLogic.boxOwners(end).size)
        val finished = played.events.last() as GameEvent.GameFinished
        assertEquals(rules.ranking(end), finished.ranking)
        assertTrue(rules.legalCommands(end, end.turn.currentPlayerId).isEmpty())
        assertNull(DotsAndBoxesBotStrategy.choose(end, "a"))
    }

    @Test
    fun closingABoxScoresItAndKeepsTheTurnOtherwiseTheTurnPasses() {
        // a, b, a draw three sides of box (0,0); b takes the fourth.
        val threeSides = start.draw("h0_0", "v0_0", "v0_1")
        assertEquals("b", threeSides.turn.currentPlayerId)
        val closed = rules.play(threeSides, place("h1_0"), rng).newState
        assertEquals("b", closed.turn.currentPlayerId)
        assertEquals(mapOf((0 to 0) to "b"), DotsAndBoxesLogic.boxOwners(closed))
        assertEquals(1, DotsAndBoxesLogic.count(closed, "b"))
        // A move that closes nothing hands the turn over.
        assertEquals("a", closed.draw("h6_5").turn.currentPlayerId)
    }

    @Test
    fun oneEdgeBetweenTwoThreeSidedBoxesClosesBoth() {
        // Boxes (0,0) and (0,1) share v0_1. These six edges give each box its other three sides,
        // so the single edge v0_1 closes both.
        val ready = start.draw("h0_0", "h1_0", "v0_0", "h0_1", "h1_1", "v0_2")
        val mover = ready.turn.currentPlayerId
        val after = rules.play(ready, place("v0_1"), rng)
        assertEquals(2, DotsAndBoxesLogic.count(after.newState, mover))
        val move = after.events.first() as GameEvent.Custom
        // The move's Custom event records how many boxes it closed.
        assertEquals("2", move.payload["boxes"].toString())
    }

    @Test
    fun drawnUnknownAndOutOfTurnEdgesAreRefused() {
        val once = start.draw("h0_0")
        // Redrawing an edge is IllegalCommand, an edge off the board is InvalidChoice, and a move
        // by a while b is to play is NotPlayersTurn.
        assertTrue(rules.apply(once, "b", place("h0_0"), rng).error() is StepError.IllegalCommand)
        assertTrue(rules.apply(once, "b", place("h9_9"), rng).error() is StepError.InvalidChoice)
        assertTrue(rules.apply(once, "a", place("h0_1"), rng).error() is StepError.NotPlayersTurn)
        // One edge is drawn, so 84 − 1 = 83 edges remain legal.
        assertEquals(83, rules.legalCommands(once, "b").size)
    }

    @Test
    fun botTakesAFreeBoxAndOtherwiseAvoidsDrawingAThirdSide() {
        val threeSides = start.draw("h0_0", "v0_0", "v0_1")
        // With three sides of box (0,0) drawn, the bot closes it with the fourth.
        assertEquals(place("h1_0"), DotsAndBoxesBotStrategy.choose(threeSides, "b"))
        // Box (0,0) has two sides: the bot must not hand it over with a third.
        val twoSides = start.draw("h0_0", "v0_0")
        // After two moves it is a's turn again. Drawing h1_0 or v0_1 would give box (0,0) its
        // third side and let b close it.
        val pick = (DotsAndBoxesBotStrategy.choose(twoSides, "a") as Command.ChooseOption).optionId
        assertTrue(pick !in setOf("h1_0", "v0_1"))
    }
}
