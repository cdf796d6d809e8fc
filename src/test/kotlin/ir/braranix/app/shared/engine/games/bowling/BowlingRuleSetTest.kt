/*
 * Tests BowlingRuleSet and BowlingScoring. A Roll is encoded into a ROLL option, and simulateRoll
 * returns a bit mask of the pins it knocks. The rule set keeps a ten-bit mask of standing pins for
 * each bowler. Pins left by a first roll stay up for the second, and the end of a frame restores
 * the full rack and passes the turn. BowlingScoring turns a list of pin counts into progress and a
 * total, with strike and spare bonuses.
 */
package ir.braranix.app.shared.engine.games.bowling

import ir.braranix.app.shared.engine.NO_CONFIG
import ir.braranix.app.shared.engine.error
import ir.braranix.app.shared.engine.event.GameEvent
import ir.braranix.app.shared.engine.play
import ir.braranix.app.shared.engine.playOut
import ir.braranix.app.shared.engine.rng.SeededRng
import ir.braranix.app.shared.engine.ruleset.Command
import ir.braranix.app.shared.engine.ruleset.StepError
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class BowlingRuleSetTest {
    private val rules = BowlingRuleSet()
    private val rng = SeededRng(11)
    private val start = rules.setup(listOf("a", "b"), 1, NO_CONFIG, rng)

    @Test
    fun tenFramesEachEndTheMatchWithTotalsScored() {
        val played = rules.playOut(start, rng)
        val end = played.state
        for (p in listOf("a", "b")) {
            assertTrue(BowlingScoring.progress(rules.rollsOf(end, p)).done)
            assertEquals(BowlingScoring.total(rules.rollsOf(end, p)), rules.scoreOf(end, p))
        }
        assertEquals(GameEvent.GameFinished(rules.ranking(end)), played.events.last())
    }

    @Test
    fun standingPinsCarryIntoTheSecondRollAndTheFrameEndPassesTheTurn() {
        // A roll that leaves pins: the same bowler rolls again at what stands.
        val roll = (0..20).map { rollFromSpeed(5f, 0f, startX = -0.42f + it * 0.042f) }
            .map { BowlingRuleSet.decode(BowlingRuleSet.encode(it).optionId)!! }
            .first { val n = simulateRoll(it).knockedMask.pinsInMask(); n in 1..9 }
        val first = rules.play(start, BowlingRuleSet.encode(roll), rng).newState
        val knocked = simulateRoll(roll).knockedMask
        assertEquals("a", first.turn.currentPlayerId)
        // 1023 has all ten pin bits set, and clearing the knocked bits leaves the standing mask;
        // knocking mask 3 (two pins), for example, leaves 1020.
        assertEquals(1023 and knocked.inv(), rules.standingOf(first, "a"))
        // The second roll of a frame ends it whatever it knocks, so the turn passes and a's rack
        // is full again.
        val second = rules.play(first, BowlingRuleSet.encode(roll), rng).newState
        assertEquals("b", second.turn.currentPlayerId)
        assertEquals(1023, rules.standingOf(second, "a"))
    }

    @Test
    fun strikesAndSparesEarnBonusesAndTheTenthGetsAThirdRollOnlyAfterOne() {
        // A strike and then 3, 4 score 10 + 7 bonus + 7 = 24; a spare 6, 4 then 3, 1 scores 13 + 4
        // = 17; twelve strikes make 300.
        assertEquals(24, BowlingScoring.total(listOf(10, 3, 4)))
        assertEquals(17, BowlingScoring.total(listOf(6, 4, 3, 1)))
        assertEquals(300, BowlingScoring.total(List(12) { 10 }))
        // Nine open frames use 18 rolls. In the tenth, an open frame ends the game, a spare needs
        // one more roll, and that roll completes it.
        val nineOpen = List(18) { 4 }
        assertTrue(BowlingScoring.progress(nineOpen + listOf(3, 4)).done)
        assertFalse(BowlingScoring.progress(nineOpen + listOf(6, 4)).done)
        assertTrue(BowlingScoring.progress(nineOpen + listOf(6, 4, 5)).done)
    }

    @Test
    fun backwardAndOutOfTurnRollsAreRefused() {
        val back = Command.ChooseOption(BowlingRuleSet.ROLL, "0,-3000,0")
        assertTrue(rules.apply(start, "a", back, rng).error() is StepError.InvalidChoice)
        val ok = BowlingRuleSet.encode(Roll(0f, 5f))
        assertTrue(rules.apply(start, "b", ok, rng).error() is StepError.NotPlayersTurn)
    }
}
