/*
 * Plays a two-player Sandbox race in which each actor always takes the last legal command,
 * checking that the winner's piece ends on an end node, that the final event announces the ranking
 * and that a ChoiceRequested event came up along the way.
 */
package ir.braranix.app.shared.engine.games.sandbox

import ir.braranix.app.shared.engine.NO_CONFIG
import ir.braranix.app.shared.engine.event.GameEvent
import ir.braranix.app.shared.engine.playOut
import ir.braranix.app.shared.engine.rng.SeededRng
import ir.braranix.app.shared.engine.ruleset.Command
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class SandboxRuleSetTest {
    @Test
    fun theRaceEndsWhenAPieceReachesTheEndThroughTheFork() {
        val rules = SandboxRuleSet()
        val rng = SeededRng(19)
        val played = rules.playOut(rules.setup(listOf("a", "b"), 1, NO_CONFIG, rng), rng) { s, actor ->
            rules.legalCommands(s, actor).last().command
        }
        val winner = rules.ranking(played.state).first()
        assertTrue(played.state.pieces.first { it.ownerId == winner }.nodeId in SandboxBoard.logic.endNodes)
        assertEquals(GameEvent.GameFinished(rules.ranking(played.state)), played.events.last())
        assertTrue(played.events.any { it is GameEvent.ChoiceRequested })
    }
}
