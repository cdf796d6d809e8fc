/*
 * Tests CupPongRuleSet, where each player's rack is ten cups held as pieces owned by the
 * opponent-facing player. A throw is two permille integers for pull and aim, optionally followed
 * by a start position. simulateThrow against a rack decides whether the throw lands in a cup. A
 * hit removes that cup, counts the hit and keeps the turn, while a miss passes the turn. A match
 * ends when a rack is empty or when both players have thrown fifteen times.
 */
package ir.braranix.app.shared.engine.games.cuppong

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

class CupPongRuleSetTest {
    private val rules = CupPongRuleSet()
    private val rng = SeededRng(9)
    private val start = rules.setup(listOf("a", "b"), 1, NO_CONFIG, rng)

    /** Permille (pull, aim) throws against a full rack, split into hits and misses. */
    private val grid = (200..1000 step 25).flatMap { p -> (-300..300 step 50).map { a -> p to a } }
    /**
     * Each throw is simulated against a fresh full rack; the tests rely on this matching what the
     * first real throw from start meets.
     */
    private fun outcome(t: Pair<Int, Int>) = simulateThrow(CupPongConfig.newRack(1), throwFromPull(t.first, t.second))

    @Test
    fun aMatchEndsOnAnEmptyRackOrFifteenThrowsEach() {
        val played = rules.playOut(start, rng)
        val end = played.state
        // Either ending is possible, so the test accepts whichever one happened.
        val rackEmpty = listOf("a", "b").any { p -> end.pieces.none { it.ownerId == p } }
        val allThrown = listOf("a", "b").all { CupPongRuleSet.throwsOf(end, it) >= 15 }
        assertTrue(rackEmpty || allThrown)
        assertEquals(GameEvent.GameFinished(rules.ranking(end)), played.events.last())
        // The opponent's rack loses exactly the cups that were hit.
        assertEquals(10 - CupPongRuleSet.hitsOf(end, "a"), end.pieces.count { it.ownerId == "b" })
    }

    @Test
    fun aHitRemovesThatCupAndTheThrowerGoesAgain() {
        val hit = grid.first { outcome(it) is ThrowOutcome.Scored }
        val cupId = (outcome(hit) as ThrowOutcome.Scored).cupId
        val result = rules.play(start, CupPongCodec.encode(hit.first, hit.second), rng)
        val after = result.newState
        assertTrue(after.pieces.none { it.id == CupPongRuleSet.pieceId(cupId) })
        // b's rack drops from 10 to 9 while a's stays full, and a throws again.
        assertEquals(9, after.pieces.count { it.ownerId == "b" })
        assertEquals("a", after.turn.currentPlayerId)
        assertEquals(1, CupPongRuleSet.hitsOf(after, "a"))
        assertEquals(cupId, (result.events.first() as GameEvent.Custom).payload.getValue("cupId").jsonPrimitive.int)
    }

    @Test
    fun aMissPassesTheTurnAndLeavesTheRack() {
        val miss = grid.first { outcome(it) == ThrowOutcome.Missed }
        val after = rules.play(start, CupPongCodec.encode(miss.first, miss.second), rng).newState
        assertEquals("b", after.turn.currentPlayerId)
        // A miss removes nothing, so both racks keep their ten cups.
        assertEquals(20, after.pieces.size)
        assertEquals(1, CupPongRuleSet.throwsOf(after, "a"))
    }

    @Test
    fun aThrowReleasedOffCentreFliesFromThatSpot() {
        // The last two fields give a start position. With pull 600 and aim 0, the vertical speed
        // equals a plain throwFromPull, so the start changes where the throw begins but not its
        // velocity.
        val decoded = CupPongCodec.decode("600,0,500,100")!!
        val t = decoded.throwVector
        assertEquals(FP / 2, t.startX)
        assertEquals(throwFromPull(600, 0).vy, t.vy)
        // With no cups in the world there is nothing to hit, so one step shows only the launch and
        // its motion.
        val world = CupPongWorld(emptyList())
        world.launch(t)
        world.step()
        assertTrue(world.x > 0.49f)
        // The start is optional: two fields throw from the rest spot.
        assertEquals(Fx.REST_X, CupPongCodec.decode("600,0")!!.throwVector.startX)
    }

    @Test
    fun weakMalformedAndOutOfTurnThrowsAreRefused() {
        // A pull of 100 lies below the grid's lowest 200 and is refused; a non-numeric option
        // cannot be decoded at all.
        assertTrue(rules.apply(start, "a", CupPongCodec.encode(100, 0), rng).error() is StepError.InvalidChoice)
        assertTrue(rules.apply(start, "a", Command.ChooseOption("throw", "x"), rng).error() is StepError.InvalidChoice)
        assertTrue(rules.apply(start, "b", CupPongCodec.encode(600, 0), rng).error() is StepError.NotPlayersTurn)
    }
}
