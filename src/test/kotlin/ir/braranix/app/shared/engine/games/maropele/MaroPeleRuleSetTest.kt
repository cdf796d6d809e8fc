/*
 * Tests the MaroPele race to n100 with three players, moving a's piece with at and rolling one
 * scripted die for a through roll.
 */
package ir.braranix.app.shared.engine.games.maropele

import ir.braranix.app.shared.engine.FixedRng
import ir.braranix.app.shared.engine.NO_CONFIG
import ir.braranix.app.shared.engine.error
import ir.braranix.app.shared.engine.event.GameEvent
import ir.braranix.app.shared.engine.ok
import ir.braranix.app.shared.engine.playOut
import ir.braranix.app.shared.engine.rng.SeededRng
import ir.braranix.app.shared.engine.ruleset.Command
import ir.braranix.app.shared.engine.ruleset.StepError
import ir.braranix.app.shared.engine.state.GameState
import ir.braranix.app.shared.engine.state.PlayerStatus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class MaroPeleRuleSetTest {
    private val rules = MaroPeleRuleSet()
    private val start = rules.setup(listOf("a", "b", "c"), 1, NO_CONFIG, SeededRng(4))

    private fun GameState.at(node: String) =
        copy(pieces = pieces.map { if (it.ownerId == "a") it.copy(nodeId = node) else it })
    private fun GameState.nodeOfA() = pieces.first { it.ownerId == "a" }.nodeId
    /**
     * Rolls for a with one fixed die and takes the successful result.
     */
    private fun roll(s: GameState, die: Int) = rules.apply(s, "a", Command.Roll, FixedRng(die)).ok()

    @Test
    fun playersRaceToOneHundredUntilOneIsLeft() {
        val rng = SeededRng(8)
        val played = rules.playOut(start, rng)
        val end = played.state
        val ranking = rules.ranking(end)
        assertEquals(3, ranking.size)
        assertEquals(PlayerStatus.Finished(1), end.players.first { it.id == ranking.first() }.status)
        assertEquals("n100", end.pieces.first { it.ownerId == ranking.first() }.nodeId)
        assertEquals(GameEvent.GameFinished(ranking), played.events.last())
    }

    @Test
    fun laddersLiftAndSnakesDrop() {
        // A roll of 1 from the starting square ends on n23, so a ladder lifted the piece; a roll
        // of 2 from n17 ends lower, on n16, so a snake dropped it.
        assertEquals("n23", roll(start, 1).newState.nodeOfA())
        assertEquals("n16", roll(start.at("n17"), 2).newState.nodeOfA())
    }

    @Test
    fun aSixRollsAgainAndAnOvershootStaysPut() {
        val six = roll(start.at("n30"), 6).newState
        // A 6 keeps the turn with a.
        assertEquals("a", six.turn.currentPlayerId)
        // From n97 a 5 would pass 100, so the piece stays and the turn passes to b, while a 3 from
        // n97 lands on n100 exactly.
        val over = roll(start.at("n97"), 5).newState
        assertEquals("n97", over.nodeOfA())
        assertEquals("b", over.turn.currentPlayerId)
    }

    @Test
    fun aFinisherWhoLeavesKeepsHisRank() {
        val finished = roll(start.at("n97"), 3).newState
        // Leaving after finishing keeps Finished(1) and first place in the ranking.
        val left = rules.removePlayer(finished, "a").ok().newState
        assertEquals(PlayerStatus.Finished(1), left.players.first { it.id == "a" }.status)
        assertEquals("a", rules.ranking(left).first())
    }

    @Test
    fun outOfTurnAndUnknownCommandsAreRefused() {
        assertTrue(rules.apply(start, "b", Command.Roll, FixedRng(1)).error() is StepError.NotPlayersTurn)
        // EndTurn is not a command this game accepts on a's turn, so it is refused as illegal
        // rather than out of turn.
        assertTrue(rules.apply(start, "a", Command.EndTurn, FixedRng(1)).error() is StepError.IllegalCommand)
    }
}
