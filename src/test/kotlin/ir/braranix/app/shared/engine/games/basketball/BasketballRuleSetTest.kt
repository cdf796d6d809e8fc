/*
 * Tests BasketballRuleSet from a seeded two-player start. A Shot is encoded into a SHOOT option
 * string, and the tests decode it back. simulateShot decides whether a shot scores. The rule set
 * awards 3 for a clean score and 2 otherwise, reports the points in a Custom event, passes the
 * turn after every fifth shot, and ends the match after fifteen shots each.
 */
package ir.braranix.app.shared.engine.games.basketball

import ir.braranix.app.shared.engine.NO_CONFIG
import ir.braranix.app.shared.engine.error
import ir.braranix.app.shared.engine.event.GameEvent
import ir.braranix.app.shared.engine.play
import ir.braranix.app.shared.engine.playOut
import ir.braranix.app.shared.engine.rng.SeededRng
import ir.braranix.app.shared.engine.ruleset.Command
import ir.braranix.app.shared.engine.ruleset.StepError
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class BasketballRuleSetTest {
    private val rules = BasketballRuleSet()
    private val rng = SeededRng(5)
    private val start = rules.setup(listOf("a", "b"), 1, NO_CONFIG, rng)

    @Test
    fun fifteenShotsEachEndTheMatch() {
        val played = rules.playOut(start, rng)
        assertEquals(30, played.steps)
        assertEquals(15, rules.shotsOf(played.state, "a"))
        assertEquals(15, rules.shotsOf(played.state, "b"))
        assertTrue(played.events.last() is GameEvent.GameFinished)
        // Once the match has ended, even a command that was legal at the start is refused as
        // IllegalCommand.
        assertTrue(rules.apply(played.state, "a", rules.legalCommands(start, "a").first().command, rng)
            .error() is StepError.IllegalCommand)
    }

    @Test
    fun theTurnPassesAfterEveryFifthShot() {
        val miss = BasketballRuleSet.encode(Shot(0f, 1f, 1f))
        // Every accepted shot counts toward the five, so a keeps the turn through four shots and
        // loses it on the fifth.
        val four = (1..4).fold(start) { s, _ -> rules.play(s, miss, rng).newState }
        assertEquals("a", four.turn.currentPlayerId)
        assertEquals("b", rules.play(four, miss, rng).newState.turn.currentPlayerId)
    }

    @Test
    fun aMadeShotScoresTwoOrThreeForACleanOne() {
        // Searches pulls from 0 to 1 in steps of 0.05 and aims from −0.1 to 0.1 in steps of 0.02
        // for the first scoring shot. Each candidate first goes through encode and decode, so the
        // simulated shot is exactly what the rule set will see.
        val made = (0..20).flatMap { p -> (-5..5).map { a -> shotFromPull(p / 20f, a / 50f) } }
            .map { BasketballRuleSet.decode(BasketballRuleSet.encode(it).optionId)!! }
            .first { simulateShot(it) is ShotOutcome.Scored }
        val expected = if ((simulateShot(made) as ShotOutcome.Scored).clean) 3 else 2
        val result = rules.play(start, BasketballRuleSet.encode(made), rng)
        assertEquals(expected, rules.scoreOf(result.newState, "a"))
        val event = result.events.first() as GameEvent.Custom
        assertEquals(expected, event.payload.getValue("points").jsonPrimitive.int)
    }

    @Test
    fun malformedAndOutOfTurnShotsAreRefused() {
        val shot = BasketballRuleSet.encode(Shot(0f, 6f, 4f))
        assertTrue(rules.apply(start, "b", shot, rng).error() is StepError.NotPlayersTurn)
        // A hand-written option whose middle field is negative is refused as InvalidChoice.
        val down = Command.ChooseOption(BasketballRuleSet.SHOOT, "0,-1000,4000")
        assertTrue(rules.apply(start, "a", down, rng).error() is StepError.InvalidChoice)
    }
}
